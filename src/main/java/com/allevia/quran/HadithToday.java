/*
 * Shows one stored hadith and its title, read from the default shared preferences with built-in
 * Arabic text as the fallback, and lets the user share it or ask for a translation into one of six
 * languages. onCreate applies the chosen locale before the layout is inflated, then wires the
 * buttons and loads the saved text last. Each translate button checks connectivity, URL-encodes
 * the saved message, appends source and target parameters to a decoded base address and starts
 * JsonTask_translate. That task fetches the response off the main thread and writes its "result"
 * field into the translation view. The share button reads that same view to decide what to send,
 * and the lifecycle methods forward to ClassAds and set App.activityVisible.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.hwarch.R;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.util.Base64TextDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class HadithToday extends Activity {
    /**
     * Kept as a field only to read the saved hadith once in onCreate.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Starts empty and is replaced at the end of onCreate; the click handlers read it when
     * clicked, so they always see the loaded value.
     */
    public String saved_hadith_message = "";
    public String saved_hadith_title;
    public TextView hadith_title, hadith_message, hadith_translated_message;
    /**
     * Loading animation shown while a translation request runs and hidden when it returns.
     */
    public LottieAnimationView hadith_googl_translate;
    public ClassAds classAds;

    @Override
    public final void onCreate(Bundle bundle) {
        // The Arabic preference overrides the device locale; otherwise the system configuration's
        // locale is used unchanged.
        Locale locale;
        if (PreferenceUtil.getArabicPref(this))
            locale = new Locale("ar");
        else  locale = Resources.getSystem().getConfiguration().locale;

        updateLocale(this, locale);
        Context applicationContext = this.getApplicationContext();
        // The application context has its own Resources, so it is updated separately unless it is
        // this same object.
        if (this != applicationContext) updateLocale(applicationContext, locale);
        // The locale is set before super.onCreate and setContentView so the layout inflates with
        // the chosen language and direction.
        super.onCreate(bundle);

        setContentView(R.layout.activity_hadith_today);

        getWindow().getDecorView().setSystemUiVisibility(HideSystemBarsListener.FULL_SCREEN_FLAGS);
        View decorView = getWindow().getDecorView();
        // Passing the decor view lets the listener reapply the full-screen flags when the system
        // bars reappear.
        decorView.setOnSystemUiVisibilityChangeListener(new HideSystemBarsListener(decorView));

        classAds = new ClassAds();
        classAds.mobileAds(this);

        hadith_title = findViewById(R.id.hadith_title);
        hadith_message = findViewById(R.id.hadith_message);
        hadith_translated_message = findViewById(R.id.hadith_translated_message);
        ImageView hadith_back = findViewById(R.id.hadith_of_today_back);
        Button hadith_share = findViewById(R.id.hadith_share);
        Button hadith_translate_en = findViewById(R.id.hadith_translate_en);
        Button hadith_translate_fr = findViewById(R.id.hadith_translate_fr);
        Button hadith_translate_es = findViewById(R.id.hadith_translate_es);
        Button hadith_translate_ru = findViewById(R.id.hadith_translate_ru);
        Button hadith_translate_ur = findViewById(R.id.hadith_translate_ur);
        Button hadith_translate_ind = findViewById(R.id.hadith_translate_ind);
        hadith_googl_translate = findViewById(R.id.hadith_googl_translate);

        hadith_back.setOnClickListener(v -> {
            finish();
        });

        hadith_share.setOnClickListener(v -> {
            // Without a translation, share only the saved hadith
            if (hadith_translated_message.getText().toString().equals(getString(R.string.no_internet_connection))) {
                // Only the exact no-connection text triggers this branch. With no translation yet,
                // or with the translation-problem text showing, the else branch still joins both
                // views.
                onshare_message_only(HadithToday.this, saved_hadith_message, saved_hadith_title);
            } else {
                String med1 = hadith_message.getText().toString();
                String med2 = hadith_translated_message.getText().toString();
                // Example: message "A" and translation "B" give "A\nB", to which
                // onshare_message_only appends the shared-by line and store link.
                String desc = med1 + "\n" + med2;
                onshare_message_only(HadithToday.this, desc, saved_hadith_title);
            }
        });


        // ENGLISH TRANSLATION
        hadith_translate_en.setOnClickListener(v -> {

        // Without a connection no request is made and the notice takes the translation view's
        // place.
        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
            String away = "";
            // UTF-8 is always supported by Java, so the catch cannot run in practice; if it did,
            // an empty text would be sent.
            try {  away = URLEncoder.encode(saved_hadith_message, "utf-8"); } catch (UnsupportedEncodingException e) {  e.printStackTrace(); }

            try {
                // The base address comes from Base64TextDecoder, and the encoded text is appended
                // directly after it as the last query value.
                String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String URL_translate = site + away + "&sourcelanguage=ar&target=en";
                // AsyncTask.execute runs tasks one after another, so repeated clicks queue
                // requests, and each overwrites the translation view when it finishes.
                new HadithToday.JsonTask_translate().execute(URL_translate);
            } catch (IllegalArgumentException ignored) { }
        }
        });

        // FRENCH TRANSLATION
        hadith_translate_fr.setOnClickListener(v -> {

        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
            String away = "";
            try {  away = URLEncoder.encode(saved_hadith_message, "utf-8");
            } catch (UnsupportedEncodingException e) {  e.printStackTrace(); }

            try {
                String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String URL_translate = site + away + "&sourcelanguage=ar&target=fr";
                new HadithToday.JsonTask_translate().execute(URL_translate);
            } catch (IllegalArgumentException ignored)  { }
        }
        });

        // SPANISH TRANSLATION
        hadith_translate_es.setOnClickListener(v -> {

        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
        String away = "";
        try { away = URLEncoder.encode(saved_hadith_message, "utf-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            try {
                String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String URL_translate = site + away + "&sourcelanguage=ar&target=es";
                new HadithToday.JsonTask_translate().execute(URL_translate);
            } catch (IllegalArgumentException ignored) {  }
        }
        });

        // RUSIAN TRANSLATION
        hadith_translate_ru.setOnClickListener(v -> {

        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
        String away = "";
        try { away = URLEncoder.encode(saved_hadith_message, "utf-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try {
            String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
            String URL_translate = site + away + "&sourcelanguage=ar&target=ru";
            new HadithToday.JsonTask_translate().execute(URL_translate);
        } catch (IllegalArgumentException ignored) { }
        }
        });

        // URDU TRANSLATION
        hadith_translate_ur.setOnClickListener(v -> {

        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
        String away = "";
        try { away = URLEncoder.encode(saved_hadith_message, "utf-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
            try {
                String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
                String URL_translate = site + away + "&sourcelanguage=ar&target=ur";
                new HadithToday.JsonTask_translate().execute(URL_translate);
            } catch (IllegalArgumentException ignored) { }
        }
        });

        // INDONESIAN TRANSLATION
        hadith_translate_ind.setOnClickListener(v -> {

        if (!App.isConnected(HadithToday.this)) {
            hadith_translated_message.setText(getString(R.string.no_internet_connection));
        } else {
        String away = "";
        try { away = URLEncoder.encode(saved_hadith_message, "utf-8");
        } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        try {
            String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
            String URL_translate = site + away + "&sourcelanguage=ar&target=id";
            new HadithToday.JsonTask_translate().execute(URL_translate);
        } catch (IllegalArgumentException ignored) {  }
        }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // When the key is absent, a built-in Arabic hadith is shown instead.
        saved_hadith_message = sharedPreferences.getString("saved_hadith_message",
                "\u0639\u0646 \u0623\u0628\u064a \u0623\u0645\u0627\u0645\u0629 \u0631\u0636\u064a \u0627\u0644\u0644\u0647 \u0639\u0646\u0647 \u0642\u0627\u0644: \u0633\u0645\u0639\u062a \u0631\u0633\u0648\u0644 \u0627\u0644\u0644\u0647 \u0635\u0644\u0649 \u0627\u0644\u0644\u0647 \u0639\u0644\u064a\u0647 \u0648\u0633\u0644\u0645 \u064a\u0642\u0648\u0644 :  \u0627\u0642\u0631\u0624\u0648\u0627 \u0627\u0644\u0642\u0631\u0622\u0646\u061b \u0641\u0625\u0646\u0647 \u064a\u0623\u062a\u064a \u064a\u0648\u0645 \u0627\u0644\u0642\u064a\u0627\u0645\u0629 \u0634\u0641\u064a\u0639\u0627 \u0644\u0623\u0635\u062d\u0627\u0628\u0647.");
        saved_hadith_title = sharedPreferences.getString("saved_hadith_title",
                "\u0627\u0642\u0631\u0624\u0648\u0627 \u0627\u0644\u0642\u0631\u0622\u0646");

        hadith_title.setText(saved_hadith_title);
        hadith_message.setText(saved_hadith_message);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the field after releasing makes any later null checks skip the ads object.
        try { if (classAds != null) classAds.release_ads(); classAds = null;
        } catch (Exception ignored) { }

        System.gc();            // garbage collector
    }

    @Override
    public final void onPause() {
        // The ads counter is released before the activity is paused.
        if (classAds != null) classAds.release_COUNTER();

        super.onPause();
        // Static flag that other code can read to know whether this screen is in the foreground;
        // onResume sets it back to true.
        App.activityVisible = false;
    }

    @Override
    public final void onResume() {
        App.activityVisible = true;
        super.onResume();

        // Ads resume only after the activity itself has resumed.
        if (classAds != null) classAds.onResume();
    }

    /**
     * The translation request for text from Arabic into target, built as the buttons above build
     * theirs.
     */
    public static String translate_url(String text, String target) throws UnsupportedEncodingException {
        String site = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBvqyplbHNvZnQuY29tL3RyYW5zbGF0ZS5waHA/dXNlcm5hbWU9VTg3dkMzX2kyM3pvcHczJnBhc3N3b3JkPWpuaHloVWpoODlJaiZzb3VyY2VUZXh0PQ==Ypnqu.com:9181");
        // Unlike the buttons, an encoding failure is thrown to the caller, not swallowed. Example:
        // target "fr" yields the base, the encoded text, then "&sourcelanguage=ar&target=fr".
        return site + URLEncoder.encode(text, "utf-8") + "&sourcelanguage=ar&target=" + target;
    }

    // ONSHARE
    public final void onshare_message_only(Context context, String message, String title) {

        // Appends a blank line, the localized shared-by text and the store link built from this
        // app's package name.
        message += "\n\n" + getString(R.string.sharedBy) + "\n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The new-task flag lets a non-activity context start the chooser; both intents carry it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        Intent chooser;
        // The app name is used as the chooser title, while the hadith title goes in the subject
        // extra.
        chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Edits the live Configuration of the given context's Resources in place, so only views
     * inflated afterwards pick up the change.
     */
    public final void updateLocale(Context context, Locale locale) {
        // Get the resources of the provided context
        Resources res = context.getResources();
        // Get the configuration of the resources
        Configuration conf = res.getConfiguration();
        // Set the new locale
        conf.locale = locale;
        // Match the layout direction to the locale
        conf.setLayoutDirection(locale);
        // Update the configuration of the resources with the new locale
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    @Override
    public final void onBackPressed() {
        // Closes the screen directly rather than through the default back handling.
        finish();
    }

    // TRANSLATION ASYNC
    public final class JsonTask_translate extends AsyncTask<String, String, String> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            hadith_googl_translate.setVisibility(View.VISIBLE);
            // The original text is hidden while the animation shows, and both are swapped back in
            // onPostExecute.
            hadith_message.setVisibility(View.GONE);
        }

        @Override
        public final String doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Disabling caches makes each click reach the server rather than reuse a stored
                // reply.
                connection.setUseCaches(false);

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));   // Read Server Response
                StringBuffer buffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null) {
                    // Every line gets a trailing newline, including the last; the JSON parser
                    // ignores this whitespace.
                    buffer.append(line).append("\n");
                }
                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs after the successful return above, so the connection
                // and reader are always released.
                if (connection != null) connection.disconnect();
                try { if (reader != null) reader.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            // Null reaches onPostExecute, where the parse fails and the problem is shown.
            return null;
        }

        @Override
        public final void onPostExecute(String translatedResult) {
            super.onPostExecute(translatedResult);

            hadith_googl_translate.setVisibility(View.GONE);
            // Restored before parsing so the original text reappears whether or not the
            // translation succeeds.
            hadith_message.setVisibility(View.VISIBLE);


        // A null result from a failed request, invalid JSON or a missing "result" key all end here
        // and show the translation-problem text in place of any earlier translation.
        try {
                JSONObject obj = new JSONObject(translatedResult);

                String result = obj.getString("result");
                // A result shorter than 10 characters counts as a failure. Example: "error" (5
                // characters) shows the translation-problem text, while a 40-character sentence is
                // shown as is.
                String message = (result.length() < 10) ? getString(R.string.translation_problem) : result;
                hadith_translated_message.setText(message);

            } catch (Exception e) {
                hadith_translated_message.setText(getString(R.string.translation_problem));
                }
            }
        }
    }
