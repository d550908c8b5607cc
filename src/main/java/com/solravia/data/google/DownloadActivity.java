/*
 * Decides at startup whether the expansion (OBB) file must be downloaded. onCreate checks for the
 * file. If it is present, the activity waits for the splash delay and opens Activity_offline. If
 * not, it clears the cache and OBB directories, starts ExpansionDownloadService through the
 * expansion downloader library and connects a client stub. The service then drives the screen:
 * onServiceConnected builds the remote proxy and registers this client, onDownloadProgress fills
 * the bar and texts, and onDownloadStateChanged switches views, asks about cellular use and leaves
 * when done. mState, toRestart and dialog_shown are shared between these callbacks and the click
 * listeners, which relaunch the activity while toRestart is set.
 */
package com.solravia.data.google;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.hwarch.R;
import com.allevia.quran.Activity_offline;
import com.allevia.quran.App;
import com.allevia.quran.ImageLoadTask;
import com.allevia.quran.LocaleUpdater;
import com.allevia.quran.XFile;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public class DownloadActivity extends AppCompatActivity implements IDownloaderClient {
    /**
     * Last state passed to onDownloadStateChanged, read again by the status-text click handler; it
     * stays 0 until the first callback arrives.
     */
    public int mState;
    /**
     * Created only on the download path in onCreate, so it stays null when the file already
     * exists; onResume and onDestroy check for null before using it.
     */
    public IStub mDownloaderClientStub;
    public ProgressBar    mPB;
    public TextView       mStatusText;
    public LinearLayout download_linear_separator;
    public LinearLayout download_linear_separator_gsoft;

    public TextView tasbeeh;

    public TextView help_version_title;
    public String splash_congrat_url = "";
    public ImageLoadTask Imgtask;
    public TextView txt_progress;
    public TextView txt_total;

    public boolean use_splash_congrat = false;
    /**
     * Delay before leaving the splash when the file exists; it keeps 1000 ms unless the splash
     * image is loaded, in which case it takes new_SPLASH_DURATION read from the "splash_timer"
     * preference.
     */
    public int SPLASH_DURATION = 1000;
    public int new_SPLASH_DURATION = 1000;
    /**
     * Set by onDownloadStateChanged and read by the click listeners: while true, a tap on the
     * status text, tasbeeh or the image relaunches this activity with a copy of its intent.
     */
    public boolean toRestart = false;
    /**
     * Keeps the cellular prompt from opening again when paused states repeat; it is reset on
     * completion and on states of 15 and above.
     */
    public boolean dialog_shown = false;

    /**
     * Null until onServiceConnected runs; the paused-state branch of onDownloadStateChanged calls
     * it, so that branch needs the service connection to be in place first.
     */
    public IDownloaderService mRemoteService;

    /**
     * Deletes depth first, children before their parent, because File.delete only removes empty
     * directories. It stops and returns false at the first child that fails. A plain file is
     * deleted directly, and null or a path that doesn't exist returns false. An empty directory
     * skips the loop and is deleted at once.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Orientation is left unspecified on API level 26 exactly and locked to portrait on
            // every other level; any exception from the request is swallowed.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception ignored) {}
        // The locale is applied to this context and the application context before super.onCreate
        // and setContentView, so the layout inflates with Arabic or the system locale.
        Locale locale;
        if (PreferenceUtil.getArabicPref(this)) {
            locale = new Locale("ar");
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(this, locale);

        Context appContext = getApplicationContext();
        if (this != appContext) {
            updateLocale(appContext, locale);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);



        try {
            // Defaults when the keys are missing: splash image on, empty URL, 1000 ms delay.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            use_splash_congrat = defaultSharedPreferences.getBoolean("use_splash_congrat", true);
            splash_congrat_url = defaultSharedPreferences.getString("splash_congrat_url", "");
            new_SPLASH_DURATION = defaultSharedPreferences.getInt("splash_timer", 1000);

        }catch (Exception ignored){}

        ImageView imageView= findViewById(R.id.image_v);
        // The splash image is loaded only with the preference on and a connection present; only
        // then does the preferred delay replace the 1000 ms default.
        if (use_splash_congrat&&App.isConnected(DownloadActivity.this))
        {
            Imgtask = new ImageLoadTask(splash_congrat_url, imageView);
            SPLASH_DURATION = new_SPLASH_DURATION;
            Imgtask.execute();
        }


        try {
            help_version_title = findViewById(R.id.help_version_title);
            // Shows the installed versionName; a lookup failure leaves the title unchanged.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            help_version_title.setText(" V"+info.versionName);
        } catch (Exception ignored) {}

        mPB = findViewById(R.id.progressBar);
        mStatusText = findViewById(R.id.statusText);
        download_linear_separator = findViewById(R.id.download_linear_separator);
        download_linear_separator_gsoft = findViewById(R.id.download_linear_separator_gsoft);

        tasbeeh = findViewById(R.id.tasbeeh);
        txt_progress = findViewById(R.id.progress);
        txt_total = findViewById(R.id.total);

        mStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // In state 15 the tap opens the app's store page through the market scheme and
                // falls back to the web URL when no activity handles it; in any other state it
                // relaunches only while toRestart is set.
                if (DownloadActivity.this.mState == 15) {
                    Uri parse = Uri.parse(new StringBuilder("market://details?id=").append(DownloadActivity.this.getPackageName()).toString());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, parse);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        DownloadActivity.this.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        DownloadActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("http://play.google.com/store/apps/details?id=").append(DownloadActivity.this.getPackageName()).toString())));
                    }
                } else{
                    if (DownloadActivity.this.toRestart) {
                        Intent intent = new Intent(DownloadActivity.this.getIntent());
                        DownloadActivity.this.finish();
                        DownloadActivity.this.startActivity(intent);
                    }
                }
            }
        });

        // Id 0 selects the DownloadActivity branch of both listeners, so these two views behave
        // like the status text's relaunch path.
        tasbeeh.setOnClickListener(new RateOrRetryClickListener(this, 0));
        imageView.setOnClickListener(new RetryOrDismissClickListener(this, 0));


        boolean expansionFilesDelivered = true;
        XFile[] xAPKS = XFile.xAPKS;
        // Runs once, for index 0 only: requireNonNull throws if the first XFile entry is null, and
        // the file name comes from Helpers rather than from that entry.
        for (int i = 0; i < 1; i++) {
            Objects.requireNonNull(xAPKS[i]);
            String fileName = Helpers.getExpansionAPKFileName(this);
            // The file counts as delivered only if it exists with the given expected size; the
            // false argument leaves a mismatched file in place.
            if (!Helpers.doesFileExist(this, fileName, 160248370L, false)) {
                expansionFilesDelivered = false;
                break;
            }
        }

        if (!expansionFilesDelivered) {

            // Cache and OBB directories are wiped before downloading; each deletion has its own
            // try so a failure in one doesn't skip the other.
            try {
                File cacheDir = getCacheDir();
                DownloadActivity.deleteDir(cacheDir);
            } catch (Exception ignored) {}

            try {
                File obbDir = getObbDir();
                DownloadActivity.deleteDir(obbDir);
            } catch (Exception ignored) {}

            mPB.setVisibility(View.VISIBLE);
            mStatusText.setVisibility(View.VISIBLE);
            txt_progress.setVisibility(View.VISIBLE);
            txt_total.setVisibility(View.VISIBLE);
            help_version_title.setVisibility(View.GONE);
            try {
                Intent launchIntent = getIntent();
                // The notification intent copies this launch's action and categories and uses
                // NEW_TASK with CLEAR_TOP, so a tap on the notification returns to this activity.
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }
                // Build PendingIntent used to open this activity from Notification
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Request to start the download
                DownloaderService.startDownloadServiceIfRequired(this, pendingIntent, ExpansionDownloadService.class);
                // Attempt to connect to the service
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloadService.class);
                mDownloaderClientStub.connect(this);

            } catch (PackageManager.NameNotFoundException e) {
                // startDownloadServiceIfRequired can throw this when the package info lookup
                // fails; the stub is then never created and no callbacks arrive.
                e.printStackTrace();
            }
        } else {
            Handler handler = new Handler();
            // Runs after SPLASH_DURATION ms and finishes this activity so Back does not return to
            // the splash.
            handler.postDelayed(() -> {
                startActivity(new Intent(DownloadActivity.this, Activity_offline.class));
                DownloadActivity.this.finish();

            }, SPLASH_DURATION);
        }
    }

    @Override
    public final void onDestroy() {
        // Disconnecting stops the service's callbacks into this destroyed activity; the stub is
        // then dropped so onResume cannot reconnect it.
        try {
            if (mDownloaderClientStub != null) {
                mDownloaderClientStub.disconnect(this);
            }
        } catch (Exception ignored) {}
        try {
            this.mDownloaderClientStub = null;
        } catch (Exception ignored) {}
        try {
            // Imgtask is null when no splash image was loaded; the catch absorbs that case.
            Imgtask.cancel(true);
        }catch (Exception ignored){}
        super.onDestroy();
        Runtime.getRuntime().gc();
    }



    @Override
    public final void onDownloadProgress(DownloadProgressInfo progress) {
        // Shifting both values right by 8 (dividing by 256) lets byte counts far beyond int range
        // fit the bar; for example, a total of 1,048,576 bytes gives a max of 4096, and 524,288
        // bytes of progress gives 2048.
        this.mPB.setMax((int) (progress.mOverallTotal >> 8));
        this.mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // No percent while the total is unknown or under 256 bytes (0 when the download starts).
        if ((progress.mOverallTotal >> 8) > 0) {
            // With those figures the percent is 100 * 2048 / 4096 = 50, computed in long before
            // the text is built.
            txt_progress.setText("" + (100 * (progress.mOverallProgress >> 8)) / (progress.mOverallTotal >> 8) +"%");
        }
        // Whole megabytes, truncated: 524,288 of 1,048,576 bytes prints "0 / 1 MB".
        txt_total.setText(((int) (progress.mOverallProgress / 1048576))+" / "+((int) (progress.mOverallTotal / 1048576))+" MB");

    }

    @Override
    public final void onDownloadStateChanged(int newState) {
        // Texts and separators change only when the state differs from the last one, but the
        // branch below runs on every call, repeats included.
        if (this.mState != newState) {
            this.mState = newState;
            this.mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
            int i = this.mState;
            // State 15 replaces the library's status string with the install-from-market text;
            // states 20 and 21 show one separator and hide the other.
            if (i == 15) {
                this.mStatusText.setText(getString(R.string.install_from_market));
            } else {
                if(i == 20){
                    download_linear_separator.setVisibility(View.VISIBLE);
                    download_linear_separator_gsoft.setVisibility(View.GONE);
                }else if(i == 21){
                    download_linear_separator_gsoft.setVisibility(View.VISIBLE);
                    download_linear_separator.setVisibility(View.GONE);
                }
            }
        }

        // State 5 opens Activity_offline and finishes; the flags set afterwards only matter for
        // callbacks that still reach this finishing instance.
        if (newState == 5) {
            tasbeeh.setVisibility(View.GONE);
            startActivity(new Intent(DownloadActivity.this, Activity_offline.class));
            DownloadActivity.this.finish();
            dialog_shown = false;
            toRestart = true;

        } else if (newState == 4) {
            tasbeeh.setVisibility(View.VISIBLE);
            toRestart = false;
        }else if (newState == 8 || newState == 9) {
            tasbeeh.setVisibility(View.GONE);
            // Asks the service to resend the current status. The prompt below opens at most once
            // until dialog_shown is reset.
            this.mRemoteService.requestDownloadStatus();
            if (this.mState != 4) {
                if (!dialog_shown) {
                    try {
                        //initializing dialog
                        final Dialog dialog = new Dialog(DownloadActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.exit_dialog);
                        dialog.setCancelable(true);
                        LinearLayout layout = (LinearLayout) findViewById(R.id
                                .first_main_layout);
                        // The window is first sized to 80% by 40% of first_main_layout, whose
                        // width and height are 0 until it has been laid out.
                        dialog.getWindow().setLayout((int) ((double) layout.getWidth() * 0.80),
                                (int) ((double) layout.getHeight() * 0.40));
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        TextView text = (TextView) dialog.getWindow().findViewById(R.id
                                .exit_dialogMessage);
                        TextView title_ret = (TextView) dialog.getWindow().findViewById(R.id
                                .exit_dialogTitle);
                        Button confirm = (Button) dialog.getWindow().findViewById(R.id.confirm);
                        Button cancel = (Button) dialog.getWindow().findViewById(R.id
                                .cancel);
                        title_ret.setText(getString(R.string.use_Cellular));
                        // The size in the message is the fixed text "152 MB", not the total
                        // reported by onDownloadProgress.
                        text.setText(getString(R.string.use_cellular_msg)+152 +" MB");
                        confirm.setText(getString(R.string.Ok));
                        cancel.setText(getString(R.string.use_wifi_only));
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Allow downloading over cellular and continue the download
                                mRemoteService.setDownloadFlags(1);
                                mRemoteService.requestContinueDownload();
                                dialog.dismiss();
                            }
                        });
                        // Wi-Fi only: clears the flags and does not request continuation, so the
                        // download stays paused until the service resumes it.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mRemoteService.setDownloadFlags(0);
                                dialog.dismiss();
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog2) {
                            }
                        });
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        // The attributes copied here are applied after show(), and they set the
                        // window's final size to wrap its content.
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.show();
                        dialog.getWindow().setAttributes(layoutParams);
                        dialog_shown = true;
                    }catch (Exception | OutOfMemoryError dialogError){
                        // Any failure while building the dialog, including running out of memory,
                        // restarts the app through its launcher intent.
                        restarapp();
                    }
                }
            }
            toRestart = true;
        }
        else if(newState  == 2){
            toRestart = true;
        }
        else if (newState  == 19) {
            // State 19 relaunches this activity at once with a copy of its launch intent.
            Intent intent = new Intent(this.getIntent());
            this.finish();
            this.startActivity(intent);
        }  else if(newState >= 15){
            toRestart = true;
            tasbeeh.setVisibility(View.GONE);
            dialog_shown = false;
        }
    }

    @Override
    public final void onResume() {
        // Reconnects only when the download path created the stub; after onDestroy it is null and
        // this does nothing.
        try {
            if (mDownloaderClientStub != null) {
                mDownloaderClientStub.connect(this);
            }
        }catch (Exception ignored){}
        super.onResume();
    }

    @Override
    public final void onServiceConnected(Messenger messenger) {
        // Wraps the service's Messenger in a proxy, then hands it the stub's Messenger so progress
        // and state callbacks are delivered to this activity.
        this.mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
        this.mRemoteService.onClientUpdated(this.mDownloaderClientStub.getMessenger());
    }

    public final void restarapp(){
        // Finishes first and then starts the package's launch intent with CLEAR_TOP and NEW_TASK.
        finish();
        Intent intent = DownloadActivity.this.getBaseContext().getPackageManager().getLaunchIntentForPackage(DownloadActivity.this.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void updateLocale(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // Sets the locale on the shared Configuration object before passing that object to
        // LocaleUpdater.apply.
        configuration.locale = locale;
        LocaleUpdater.apply(configuration, locale, resources, configuration);
    }

    /**
     * These lifecycle overrides only delegate; the service link is handled in onResume and
     * onDestroy.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
