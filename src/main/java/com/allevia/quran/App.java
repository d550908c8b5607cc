/*
 * Sets up the process at start: it installs the Play services security provider, builds a TLS 1.2
 * context, and starts Firebase with Crashlytics reporting. When a network is reported, it launches
 * JsonTask on an address passed through Base64TextDecoder.coco. JsonTask downloads every line of
 * that text on a background thread, then on the main thread parses each "key,value" line. Keys 0
 * to 7 are written as individual shared preference values. namesList is static and is overwritten
 * for each parsed line.
 */
package com.allevia.quran;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.allevia.quran.util.Base64TextDecoder;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class App extends Application {

    public static boolean activityVisible;
    public static boolean b_online_working;
    public static boolean b_offline_working;
    public SharedPreferences sharedPreferences;
    public static String[] namesList;

    /**
     * Returns true whenever getActiveNetworkInfo reports any network, without checking its
     * connected state. A missing service or any exception gives false.
     */
    public static boolean isConnected(Context ctx) {
        boolean connection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Objects.requireNonNull(cm);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) connection = true;
        } catch (Exception ex) {
        }
        return connection;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so that secondary dex files are loaded before
        // onCreate and other app code run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If the provider or the TLS context cannot be set up, the error is only printed and
            // startup continues.
            ProviderInstaller.installIfNeeded(this.getApplicationContext());
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException | NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Collection is switched on explicitly, and reports queued from earlier runs are sent now.
        FirebaseCrashlytics.getInstance().sendUnsentReports();
        try {
            if (isConnected(App.this)) {
                // sharedPreferences is assigned only on this branch, and the task's onPostExecute
                // uses it. Those steps run only when the task was started here, so the field is
                // set whenever it is read.
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Any failure to start the download is swallowed, so the app starts normally
                // without remote settings.
                new JsonTask().execute(Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9hZmdDgtqlhaWVsLmdpdGh1Yi5pby9xdXJhbi50eHQ=Dqquf.com:9704"));
            }
        } catch (Exception ignored) {

        }
    }

    // Downloads remote settings ("key,value" per line) and stores them in the shared preferences.
    public final class JsonTask extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {

            BufferedReader reader = null;

            try {
                ArrayList<String> output = new ArrayList<>();
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.followRedirects(true);
                client.followSslRedirects(true);
                client.retryOnConnectionFailure(true);
                // In OkHttp a timeout of zero means no timeout, so a server that stops responding
                // keeps this background call waiting.
                client.connectTimeout(0, TimeUnit.SECONDS);
                client.writeTimeout(0, TimeUnit.SECONDS);
                client.readTimeout(0, TimeUnit.SECONDS);

                // Only below API 22, the socket factory is wrapped in Tls12SocketFactory. The
                // connection specs are limited to a TLS 1.2 modern spec, then compatible TLS, then
                // cleartext, in that order. Any failure here leaves the builder's defaults in
                // place.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        SSLContext sc;
                        sc = SSLContext.getInstance("TLSv1.2");
                        sc.init(null, null, null);
                        client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                                .tlsVersions(TlsVersion.TLS_1_2)
                                .build();

                        List<ConnectionSpec> specs = new ArrayList<>();
                        specs.add(cs);
                        specs.add(ConnectionSpec.COMPATIBLE_TLS);
                        specs.add(ConnectionSpec.CLEARTEXT);

                        client.connectionSpecs(specs);
                    } catch (Exception ignored) {
                    }
                }

                OkHttpClient httpClient = client.build();
                Request.Builder builder = new Request.Builder();
                builder.url(new URL(params[0]));
                Request request = builder.build();
                Call call = httpClient.newCall(request);
                Response response = call.execute();

                // The body is read as a raw byte stream and split into lines by readLine, using
                // the platform default charset.
                InputStream stream = response.body().source().inputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                String line;
                while ((line = reader.readLine()) != null) {
                    output.add(line);
                }
                // Every line is returned, including blank ones. onPostExecute skips lines whose
                // key is not a number.
                return output;
            } catch (MalformedURLException ignored) {
            } catch (IOException ignored) {
            } catch (Exception ignored) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Any exception ends here with null. onPostExecute then throws on output.size() inside
            // its own try, so no setting is changed.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> output) {
            super.onPostExecute(output);
            try {
                // An empty list skips the loop, and a null list is caught by the outer catch, so
                // stored settings keep their previous values.
                if (output.size() > 0) {
                    String keyText;
                    for (String out : output) {
                        // Only the first two comma-separated fields are used, so a value
                        // containing commas is cut. For example, "3,Hello, world" stores "Hello"
                        // as congrat_message.
                        namesList = out.split(",");
                        // A byte-order mark can prefix the first line of the file, so it is
                        // stripped before parsing the key.
                        keyText = namesList[0].replace("\uFEFF", "").trim();
                        // A line without a number key (blank, comment) is skipped, not the rest.
                        int key;
                        try {
                            key = Integer.parseInt(keyText);
                        } catch (NumberFormatException notAKey) {
                            continue;
                        }
                        // Each key has its own try, so a malformed value only skips that key. A
                        // line with no second field throws ArrayIndexOutOfBoundsException and is
                        // ignored. Keys outside 0 to 7 match no case and are ignored.
                        switch (key) {
                            case 0: {
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Boolean.valueOf gives true only for "true" in any letter
                                    // case. Values such as "1" or "true " with a trailing space,
                                    // which is not trimmed here, store false.
                                    editor.putBoolean("use_splash_congrat", Boolean.valueOf(namesList[1]));
                                    // Each key is committed synchronously on the main thread as
                                    // soon as it is parsed.
                                    editor.commit();
                                } catch (Exception ignored) {

                                }
                                break;
                            }
                            case 1: {
                                try {
                                    String link = namesList[1];
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("splash_congrat_url", link);
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                            case 2: {
                                try {
                                    // The value is stripped of a byte-order mark and trimmed
                                    // before parsing: " 5" gives 5. A non-number such as "abc"
                                    // throws, so splash_timer keeps its old value.
                                    Integer splashTimer = Integer.parseInt(namesList[1].replace("\uFEFF", "").trim());
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("splash_timer", splashTimer);
                                    editor.commit();
                                } catch (Exception ignored) {

                                }
                                break;
                            }
                            case 3: {
                                try {
                                    String msg = namesList[1];
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("congrat_message", msg);
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                            case 4: {
                                try {
                                    // Parsed the same way as the splash timer; an unparsable value
                                    // leaves ads_timer unchanged.
                                    Integer adsCount = Integer.parseInt(namesList[1].replace("\uFEFF", "").trim());
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("ads_timer", adsCount);
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                            case 5: {
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("user_banner_ad", Boolean.valueOf(namesList[1]));
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                            case 6: {
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("use_ads_at_exit", Boolean.valueOf(namesList[1]));
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                            case 7: {
                                try {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("use_multiple_ads", Boolean.valueOf(namesList[1]));
                                    editor.commit();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
}
