/*
 * Shows one reciter's list of audio entries and lets the user download a single file, queue every
 * missing file, delete a downloaded file, or open the player activity for an entry. onCreate reads
 * the reciter extras and finds the reciter's line in the asset qlist/slist.txt, then LoadAya
 * builds the list rows from LnaguageClass.GuranAya. Every action first records its kind in
 * downloading_type and its row in position, so that switch_to_required_service can resume it after
 * the runtime-permission dialogs. ISDonwloading blocks new downloads while one runs. The list's
 * scroll position is saved to default shared preferences before downloads and deletes, and
 * restored after each list rebuild.
 */
package com.allevia.quran;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.downloadManager.DownloadItem;
import com.allevia.quran.downloadManager.DownloadManager;
import com.allevia.quran.downloadManager.DownloadManagerListener;
import com.allevia.quran.lestining.b_q_online;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

/**
 * Registers itself in the shared DownloadManager's listeners during download_all, so batch
 * progress and per-file completion arrive through onProgressUpdate(int, String) and
 * onDownloadFinish.
 */
public class QuranSuraActivity extends AppCompatActivity implements DownloadManagerListener {
    /**
     * Holds DownloadManager.manager once download_all has run, and null otherwise; the cancel
     * button and onDestroy stop it, unregister this activity and set the field back to null.
     */
    public DownloadManager downloadManager;
    public SharedPreferences sharedPreferences;
    //Permission
    public boolean first_time_request_permission = true;
    /**
     * Set when a permission is missing and no rationale is due after the user has already retried;
     * Permissions_checker then shows the settings snackbar instead of asking, and clears the flag
     * again.
     */
    public boolean user_denied_permantely = false;
    /**
     * addPermission adds one for each permission it finds already granted; Permissions_checker
     * treats exactly 3 as all three granted and otherwise resets the count to 0.
     */
    public int user_granted = 0;
    /**
     * Base folder from getQuranBaseDirectory, ending in a separator, so appending RecitesServer
     * gives the reciter folder; it can be null on the pre-R path when no usable storage location
     * exists.
     */
    public String SDPath;
    // Downloading_type= 0 single ayah download, 1 all surah download, 2 play single ayah
    public int downloading_type = 0;
    /**
     * Index into listrecitesAya of the row that was tapped or is waiting on permissions; play and
     * switch_to_required_service both read it.
     */
    public int position = 0;
    public TextView txt_progress_download, total_progress, download_qary, download_surat, download_all_current_surat;
    public ProgressBar progressBar_download, progressBar_download_all;
    public ListView listView;
    /**
     * One map per list row with the keys First, Second, Third and isDownloaded; LoadAya refills it
     * and hands it to a new adapter.
     */
    public ArrayList<HashMap<String, String>> list;
    public Button btn_cancel_download, btn_cancel_download_all, btn_download_all;
    public LinearLayout Layoutdownload, Layoutdownload_all;
    /**
     * True while a single or batch download runs; row taps, item actions and the download-all
     * button all check it before starting anything.
     */
    public boolean ISDonwloading = false;
    /**
     * Static, so it keeps the last reciter opened by any instance of this activity; onCreate
     * overwrites it from the intent extras.
     */
    public static String RecitesServer = "";
    public static String RecitesName = "";
    /**
     * RecitesAYA is the file-name stem the single download is saved under (play also overwrites
     * it); Suralist is the text found after '#' on the reciter's line in slist.txt.
     */
    public String RecitesAYA = "", Suralist;
    /**
     * The running single-file task, or null; a new instance is created for every download.
     */
    public DownloadFileAsync downloadTask;
    /**
     * Filled only when the https retry in doInBackground also fails, and appended to the failure
     * toast.
     */
    public String Error_message;
    public TextView Qaryname;
    public ImageView Qaryimage;
    /**
     * Static list of entries from GuranAya; its indices match list rows and ListView positions,
     * which the item handlers rely on.
     */
    public static ArrayList<AuthorClass> listrecitesAya = new ArrayList<>();
    public static String Web_link = "";
    /**
     * Arabic name of the entry being downloaded, shown in the single-download panel by
     * onPreExecute.
     */
    public static String current_surah = "";
    //Position List View
    public int position_top_online, position_index_online;
    /**
     * Permissions still missing, built by Permissions_checker and later turned into the array
     * passed to requestPermissions from the dialog's OK button.
     */
    public ArrayList<String> permissionsList;
    /**
     * Row-action callback given to each adapter; value 2 deletes the row's file and any other
     * value takes the download path. LoadAya builds an adapter with it, so onCreate assigns it and
     * then builds the adapter again.
     */
    public MyInterface listener;

    /**
     * Downloads one URL into SDPath/temp.mp3 and publishes a percentage as it goes; onPostExecute
     * then renames the file to RecitesServer/RecitesAYA.mp3. As an inner class it reads and writes
     * the activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public final class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Saves the first visible row and its top offset minus the list padding, e.g. a child
            // top of -40 with padding 8 stores -48, so load_list_view_position can return to the
            // same spot after LoadAya replaces the adapter.
            position_index_online = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            position_top_online = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            // commit writes synchronously, so the values are stored before the background work
            // starts.
            sharedPreferences.edit().putInt("position_index_online", position_index_online).commit();
            sharedPreferences.edit().putInt("position_top_online", position_top_online).commit();
            download_qary.setText(RecitesName);
            download_surat.setText(current_surah);
            Layoutdownload.setVisibility(View.VISIBLE);
            // A maximum of 100 matches the whole-number percentages that doInBackground publishes.
            progressBar_download.setProgress(0);
            progressBar_download.setMax(100);
            // Set on the UI thread before doInBackground runs, so a second tap during the download
            // sees the flag.
            ISDonwloading = true;
        }

        @Override
        protected Boolean doInBackground(String... aurl) {
            try {
                // First attempt: plain HttpURLConnection on the given URL.
                URL url = new URL(aurl[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Only the last setRequestMethod call counts, so the request goes out as GET.
                connection.setRequestMethod("POST");
                connection.setRequestMethod("GET");
                connection.connect();
                // Read before the status check; it is read again from the redirected response
                // below.
                int file_length = connection.getContentLength();
                int statusCode = connection.getResponseCode();
                // HttpURLConnection follows same-protocol redirects on its own but not a change
                // between http and https, so a single 301 is followed here by hand using its
                // Location header.
                if (statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    url = new URL(connection.getHeaderField("Location"));
                    connection.disconnect();
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestMethod("GET");
                    connection.connect();
                    file_length = connection.getContentLength();
                }
                InputStream input = connection.getInputStream();
                // mkdirs also creates missing parents, so both branches end with the reciter
                // folder created when the storage allows it.
                File reciterDirectory = new File(SDPath + RecitesServer);
                File directory = new File(SDPath);
                if (!reciterDirectory.exists()) {
                    if (directory.mkdirs()) {
                        reciterDirectory.mkdirs();
                    } else {
                        reciterDirectory.mkdirs();
                    }
                }
                // All downloads share one temp.mp3 at the base folder, so any leftover from an
                // earlier run is removed first.
                File temp_file = new File(SDPath + "temp.mp3");
                if (temp_file.exists()) {
                    temp_file.delete();
                }
                // The old target is removed up front so that the renameTo in onPostExecute is not
                // blocked by an existing file.
                File currant_file = new File(SDPath + RecitesServer + "/" + RecitesAYA + ".mp3");
                if (currant_file.exists()) {
                    currant_file.delete();
                }
                OutputStream output = new FileOutputStream(SDPath + "temp.mp3");
                // Reads 1 KB at a time; the percentage uses long arithmetic, e.g. 51200 of 204800
                // bytes gives 100*51200/204800 = 25.
                byte[] data = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((100 * total) / file_length));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // Reaching the end of the stream counts as success; any exception on this path
                // drops into the https retry below.
                return true;
            } catch (Exception e) {
                // cancel(true) interrupts the worker, which can surface here as an exception;
                // checking isCancelled keeps a cancelled task from retrying.
                if (!isCancelled()) {
                    try {
                        // Retry: the same URL with the http: scheme replaced by https:, through a
                        // generic URLConnection. openStream opens its own connection, separate
                        // from the one used for the length.
                        URL url = new URL(aurl[0].replace("http:", "https:"));
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        int lenghtOfFile = connection.getContentLength();
                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream());
                        File reciterDirectory = new File(SDPath + RecitesServer);
                        File directory = new File(SDPath);
                        // have the object build the directory structure, if needed.
                        if (!reciterDirectory.exists()) {
                            if (directory.mkdirs()) {
                                reciterDirectory.mkdirs();
                            } else {
                                reciterDirectory.mkdirs();
                            }
                        }
                        File temp_file = new File(SDPath + "temp.mp3");
                        if (temp_file.exists()) {
                            temp_file.delete();
                        }
                        File currant_file = new File(SDPath + RecitesServer + "/" + RecitesAYA + ".mp3");
                        if (currant_file.exists()) {
                            currant_file.delete();
                        }
                        OutputStream output = new FileOutputStream(SDPath + "temp.mp3");
                        byte data[] = new byte[1024];
                        int count;
                        long total = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            output.write(data, 0, count);
                            // Stops copying on cancel. A cancelled AsyncTask gets onCancelled
                            // instead of onPostExecute, so a partial temp.mp3 is never renamed.
                            if (isCancelled()) {
                                break;
                            }
                        }
                        // flushing output
                        output.flush();
                        // closing streams
                        output.close();
                        input.close();
                        return true;
                    } catch (Exception ex) {
                        // Only a failure of the retry records a message; a failure of the first
                        // attempt alone is not reported.
                        Error_message = getString(R.string.check_internet_connection);
                    }
                }
            }
            // Reached when the first attempt failed and the task was cancelled, or when the retry
            // failed.
            return false;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread; the string from publishProgress is parsed back to the bar
            // value.
            progressBar_download.setProgress(Integer.parseInt(progress[0]));
            txt_progress_download.setVisibility(View.VISIBLE);
            total_progress.setVisibility(View.VISIBLE);
            txt_progress_download.setText(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The panel is reset and hidden whatever the outcome, and ISDonwloading is cleared so
            // new downloads can start.
            txt_progress_download.setText("0");
            total_progress.setVisibility(View.INVISIBLE);
            txt_progress_download.setVisibility(View.INVISIBLE);
            ISDonwloading = false;
            Layoutdownload.setVisibility(View.GONE);
            if (success) {
                // Moves the temp file into the reciter folder, e.g. RecitesServer "abc" and
                // RecitesAYA "5" give SDPath + "abc/5.mp3".
                File currant_file = new File(SDPath + "temp.mp3");
                File new_file = new File(SDPath + RecitesServer + "/" + RecitesAYA + ".mp3");
                boolean successm = currant_file.renameTo(new_file);
                if (successm) {
                    // Reload first so the row shows as downloaded, then restore the scroll
                    // position saved in onPreExecute, because a new adapter puts the list back at
                    // the top.
                    LoadAya();
                    load_list_view_position();
                    showAToast(getString(R.string.download_succeed));
                } else {
                    showAToast(getString(R.string.download_failed));
                }
            } else {
                showAToast(getString(R.string.download_failed) + " " + Error_message);
            }
        }
    }

    /**
     * Replaces listrecitesAya with GuranAya's result for the current reciter, sura list, base
     * folder and link, turns each entry into a row map, and installs a fresh adapter. Callers that
     * care about the scroll position call load_list_view_position afterwards.
     */
    public void LoadAya() {
        listrecitesAya.clear();
        listrecitesAya = new LnaguageClass().GuranAya(QuranSuraActivity.this, RecitesServer, Suralist, SDPath, Web_link);
        savePreferences("SDPath", SDPath);
        list.clear();
        // Hidden first and shown again as soon as any entry is not downloaded, so an empty or
        // fully downloaded list keeps the button hidden.
        btn_download_all.setVisibility(View.GONE);
        for (int i = 0; i < listrecitesAya.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            boolean isDownloaded = listrecitesAya.get(i).isDownloaded;
            if (!isDownloaded) {
                btn_download_all.setVisibility(View.VISIBLE);
            }
            map.put("First", listrecitesAya.get(i).EnglishName);
            map.put("Second", listrecitesAya.get(i).EnglishDescription);
            map.put("Third", listrecitesAya.get(i).uIndex);
            map.put("isDownloaded", Boolean.toString(isDownloaded));
            list.add(map);
        }
        // Takes whatever listener holds right now, which is still null during the first call from
        // onCreate.
        ListViewAdapterQuranSura sura = new ListViewAdapterQuranSura(QuranSuraActivity.this, list, listener);
        listView.setAdapter(sura);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 8.0 (API 26) alone gets an unspecified orientation and every other level is
        // locked to portrait; any exception from the call is ignored.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        // Arabic when the reading preference asks for it, otherwise the system configuration's
        // locale.
        final String language = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        final Locale locale;
        if ("ar".equals(language)) {
            locale = new Locale("ar");
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Runs before super.onCreate and setContentView so that resources inflated afterwards use
        // the chosen locale; the application context is updated too unless it is this same object.
        updateLocale(this, locale);
        if (this != getApplicationContext()) {
            updateLocale(getApplicationContext(), locale);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_sura);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // requireNonNull throws if the toolbar did not become the action bar.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        ImageView imgback = findViewById(R.id.online_back);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        listView = findViewById(R.id.lvVideo);
        list = new ArrayList<>();

        btn_cancel_download = findViewById(R.id.btn_cancel_download);
        btn_cancel_download_all = findViewById(R.id.btn_cancel_download_all);
        btn_download_all = findViewById(R.id.btn_download_all);
        download_surat = findViewById(R.id.download_surat);
        download_all_current_surat = findViewById(R.id.download_all_current_surat);
        download_qary = findViewById(R.id.download_qary);
        txt_progress_download = findViewById(R.id.txt_progress_download);
        total_progress = findViewById(R.id.total_progress);
        Layoutdownload = findViewById(R.id.Layoutdownload);
        Layoutdownload_all = findViewById(R.id.Layoutdownload_all);

        progressBar_download = findViewById(R.id.progressBar_download);
        progressBar_download_all = findViewById(R.id.progressBar_download_all);
        // Both progress panels start hidden; they appear only while a single or batch download is
        // running.
        Layoutdownload.setVisibility(View.GONE);
        Layoutdownload_all.setVisibility(View.GONE);
        Qaryimage = findViewById(R.id.quran_recites);
        Qaryname = findViewById(R.id.txtRecitesName);

        btn_cancel_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel(true) interrupts the running task and the field is cleared so the next
                // startDownload creates a new one.
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                File currant_file = new File(SDPath + RecitesServer + "/temp.mp3");
                if (currant_file.exists()) {
                    currant_file.delete();
                }
                Layoutdownload.setVisibility(View.GONE);
                ISDonwloading = false;
            }
        });
        btn_cancel_download_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stops the shared manager and unregisters this activity so no further callbacks
                // arrive; the next download_all fetches the singleton and registers again.
                if (downloadManager != null) {
                    downloadManager.stopDownloading();
                    downloadManager.listeners.remove(QuranSuraActivity.this);
                    downloadManager = null;
                }
                if (Layoutdownload_all != null)
                    Layoutdownload_all.setVisibility(View.GONE);
                ISDonwloading = false;
                File currant_file = new File(SDPath + RecitesServer + "/temp.mp3");
                if (currant_file.exists()) {
                    currant_file.delete();
                }
                Layoutdownload.setVisibility(View.GONE);
                ISDonwloading = false;

            }
        });

        btn_download_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Batch download is refused while any download is active.
                if (!ISDonwloading) {
                    downloading_type = 1;
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // Runtime storage permission is checked only on API 23 to 29: below 23
                    // permissions come with installation, and from API 30 the base folder is the
                    // app-specific external directory, which needs no permission.
                    if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R) {
                        if (!checkIfAlreadyhavePermission()) {
                            Permissions_checker(position);
                        } else {
                            download_all();
                        }
                    } else {
                        download_all();
                    }
                } else {
                    showAToast(getString(R.string.downloading_is_ongoing));
                }
            }
        });
        // Computed before the extras are read; LoadAya and every path built in this class depend
        // on it.
        SDPath = getQuranBaseDirectory(this);
        Intent intent = getIntent();
        // The caller must supply extras; getExtras returns null when there are none, and the calls
        // that follow would then throw.
        Bundle extras = intent.getExtras();
        RecitesName = extras.getString("RecitesName");
        RecitesServer = extras.getString("RecitesServer");
        Web_link = extras.getString("Web_link");
        // Web_link arrives decoded from both callers (the reciter tabs and MainActivity).
        String UserImage = extras.getString("ImgUrl");
        // Crashlytics breadcrumbs, attached to later crash reports from this screen.
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity RecitesServer " + RecitesServer);
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity RecitesName " + RecitesName);
        FirebaseCrashlytics.getInstance().log(" Quran_Sura_activity Web_link " + Web_link);
        savePreferences("RecitesName", RecitesName);
        savePreferences("Web_link", Web_link);
        // The reciter icon is expected at icon.jpg inside the reciter folder under the base
        // directory.
        Tools.displayImageRound(this, Qaryimage, getQuranBaseDirectory(this) + RecitesServer + "/icon.jpg", "");
        Qaryname.setText(RecitesName);
        String mystring, perLine[], Scontent = "";
        AssetManager assetManager = getAssets();
        InputStream inputStream = null;
        boolean Tfind = false;
        try {
            // Reads the whole asset into memory and then scans it line by line.
            inputStream = assetManager.open("qlist/slist.txt");
            // get the size of the file
            int size = inputStream.available();
            // read the entire asset into a local byte buffer
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            // close the asset file
            inputStream.close();
            // convert the buffer into a string
            mystring = new String(buffer);
            mystring = mystring.replace("/\n.*$/", "");
            BufferedReader bufReader = new BufferedReader(new StringReader(mystring));
            String line = null;
            // Each line is split on '#' and the loop stops at the first line whose first field
            // equals RecitesServer, e.g. "abc#xyz" with RecitesServer "abc" yields Scontent "xyz";
            // with no match Scontent stays empty.
            while (((line = bufReader.readLine()) != null) && (!Tfind)) {
                perLine = line.split("#");
                if (perLine[0].equals(RecitesServer)) {
                    Tfind = true;
                    Scontent = perLine[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Empty when no line matched or the asset could not be read; it is stored in preferences
        // and passed to GuranAya and the player.
        Suralist = Scontent;
        savePreferences("Suralist", Scontent);
        // Being offline only shows a warning; the list is still built, so entries already on disk
        // remain usable.
        if (!App.isConnected(this)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.should_connect_to_internet));
            builder.setTitle(getString(R.string.network_problem));
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            android.app.AlertDialog alert = builder.create();
            alert.show();

        }
        LoadAya();
        listener = new MyInterface() {

            @Override
            public void onItemAction(int position, int value) {
                // A one-element array that the dialog listeners below read to find the row.
                int[] pos = new int[1];
                pos[0] = position;
                if (value == 2) {
                    // Saved before the delete so that the reload that follows can restore the list
                    // to where the user was.
                    position_index_online = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    position_top_online = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                    sharedPreferences.edit().putInt("position_index_online", position_index_online).commit();
                    sharedPreferences.edit().putInt("position_top_online", position_top_online).commit();
                    File currant_file = new File(SDPath + RecitesServer + "/" + listrecitesAya.get(pos[0]).ayaindex + ".mp3");
                    // The file is deleted before any dialog appears; the dialog only decides
                    // whether the list is reloaded and whether the next delete asks again.
                    if (currant_file.exists() && currant_file.delete()) {
                        // Set by the dialog's don't-ask button; when true, deletes reload the list
                        // straight away.
                        boolean continue_delete = sharedPreferences.getBoolean("continue_delete_mp3", false);
                        if (continue_delete) {
                            LoadAya();
                            load_list_view_position();
                            showAToast(getString(R.string.deleted));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuranSuraActivity.this);
                            // 2. Chain together various setter methods to set the dialog characteristics
                            builder.setTitle(getString(R.string.caution_delete));
                            builder.setMessage(getString(R.string.delete_caution_message)).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LoadAya();
                                    load_list_view_position();
                                    showAToast(getString(R.string.deleted));

                                }
                            });
                            builder.setNegativeButton(getString(R.string.online_caution_continue_dont_ask), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    // Remembers the choice so that later deletes skip this dialog.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("continue_delete_mp3", true);
                                    editor.apply();
                                    LoadAya();
                                    load_list_view_position();
                                    showAToast(getString(R.string.deleted));
                                }
                            });
                            builder.setNeutralButton(getString(R.string.txtNo), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog
                                    dialog.dismiss();
                                }
                            });
                            // 3. Get the AlertDialog from create()
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        showAToast(getString(R.string.delete_failed));
                    }
                } else {
                    // A download needs connectivity; offline taps only get a toast.
                    if (!App.isConnected(QuranSuraActivity.this)) {
                        showAToast(getString(R.string.check_internet_connection));
                    } else {
                        // Set by the Wi-Fi dialog's don't-ask button; when true, the Wi-Fi check
                        // is skipped entirely.
                        boolean continuewithout = sharedPreferences.getBoolean("continue_without_wifi", false);
                        if (!continuewithout) {
                            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // isWifiEnabled reports whether the Wi-Fi radio is switched on, not
                            // whether traffic actually goes over Wi-Fi.
                            boolean wifienabled = wm.isWifiEnabled();
                            if (!wifienabled) {
                                final int finalValue = value;
                                AlertDialog.Builder builder = new AlertDialog.Builder(QuranSuraActivity.this);
                                // 2. Chain together various setter methods to set the dialog characteristics
                                builder.setTitle(getString(R.string.caution));
                                // OK acts only on value 1 and starts the download after the same
                                // permission rules as elsewhere; for any other value it just
                                // closes the dialog.
                                builder.setMessage(getString(R.string.wifi_caution_msg)).setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (finalValue == 1) {
                                            if (!ISDonwloading) {
                                                downloading_type = 0;
                                                current_surah = listrecitesAya.get(pos[0]).arabicName;
                                                int currentapiVersion = Build.VERSION.SDK_INT;
                                                if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R) {
                                                    if (!checkIfAlreadyhavePermission()) {
                                                        Permissions_checker(pos[0]);
                                                    } else {
                                                        startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                                    }
                                                } else {
                                                    startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                                }

                                            } else {
                                                showAToast(getString(R.string.downloading_is_ongoing));
                                            }
                                        }
                                    }
                                });
                                // Stores the don't-ask flag and then carries out the requested
                                // action: a download for 1, or a delete and reload for 2.
                                builder.setNegativeButton(getString(R.string.online_caution_continue_dont_ask), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("continue_without_wifi", true);
                                        editor.apply();
                                        if (finalValue == 1) {
                                            if (!ISDonwloading) {
                                                downloading_type = 0;
                                                current_surah = listrecitesAya.get(pos[0]).arabicName;
                                                int currentapiVersion = Build.VERSION.SDK_INT;
                                                if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R) {
                                                    if (!checkIfAlreadyhavePermission()) {
                                                        Permissions_checker(pos[0]);
                                                    } else {
                                                        startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                                    }
                                                } else {
                                                    startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                                }
                                            } else {
                                                showAToast(getString(R.string.downloading_is_ongoing));
                                            }
                                        } else if (finalValue == 2) {
                                            position_index_online = listView.getFirstVisiblePosition();
                                            View v = listView.getChildAt(0);
                                            position_top_online = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                                            sharedPreferences.edit().putInt("position_index_online", position_index_online).commit();
                                            sharedPreferences.edit().putInt("position_top_online", position_top_online).commit();
                                            File currant_file = new File(SDPath + RecitesServer + "/" + listrecitesAya.get(pos[0]).ayaindex + ".mp3");
                                            if (currant_file.exists() && currant_file.delete()) {
                                                LoadAya();
                                                load_list_view_position();
                                                showAToast(getString(R.string.deleted));
                                            } else {
                                                showAToast(getString(R.string.delete_failed));
                                            }
                                        }
                                    }
                                });
                                builder.setNeutralButton(getString(R.string.back_to_main_menue), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                        dialog.dismiss();
                                    }
                                });
                                // 3. Get the AlertDialog from create()
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                if (!ISDonwloading) {
                                    downloading_type = 0;
                                    current_surah = listrecitesAya.get(pos[0]).arabicName;
                                    int currentapiVersion = Build.VERSION.SDK_INT;
                                    // Unlike the other branches, this one also skips the
                                    // permission flow when canWriteSdcardAfterPermissions already
                                    // succeeds; that probe can create the base folder and its
                                    // .nomedia file.
                                    if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R && !canWriteSdcardAfterPermissions()) {
                                        if (!checkIfAlreadyhavePermission()) {
                                            Permissions_checker(pos[0]);
                                        } else {
                                            startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                        }
                                    } else {
                                        startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                    }

                                } else {
                                    showAToast(getString(R.string.downloading_is_ongoing));
                                }
                            }
                        } else {
                            // Reached when the user has already chosen to continue without Wi-Fi.
                            if (!ISDonwloading) {
                                downloading_type = 0;
                                current_surah = listrecitesAya.get(pos[0]).arabicName;
                                int currentapiVersion = Build.VERSION.SDK_INT;
                                if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R) {
                                    if (!checkIfAlreadyhavePermission()) {
                                        Permissions_checker(pos[0]);
                                    } else {
                                        startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                    }
                                } else {
                                    startDownload(listrecitesAya.get(pos[0]).ImgUrl, listrecitesAya.get(pos[0]).ayaindex);
                                }
                            } else {
                                showAToast(getString(R.string.downloading_is_ongoing));
                            }
                        }
                    }
                }
            }
        };
        // Built again here because the adapter from the earlier LoadAya call was given a null
        // listener; the saved scroll position is then restored.
        ListViewAdapterQuranSura sura = new ListViewAdapterQuranSura(QuranSuraActivity.this, list, listener);
        listView.setAdapter(sura);
        listView.setVisibility(View.VISIBLE);
        load_list_view_position();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Stored in the activity field so that play, or the permission flow, can find the
                // row later.
                QuranSuraActivity.this.position = position;

                final AuthorClass data = listrecitesAya.get(QuranSuraActivity.this.position);
                if (!ISDonwloading) {
                    downloading_type = 2;
                    // A URL that begins with http: needs connectivity; any other value skips that
                    // check and goes through the storage-permission check on API 23 to 29 instead.
                    // Taps during a download are ignored.
                    if (data.ImgUrl.startsWith("http:")) {
                        if (!App.isConnected(QuranSuraActivity.this)) {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(QuranSuraActivity.this);
                            builder.setMessage(getString(R.string.should_connect_to_internet));
                            builder.setTitle(getString(R.string.network_problem));
                            builder.setCancelable(true);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            play();
                        }
                    } else {
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        if (currentapiVersion >= Build.VERSION_CODES.M && currentapiVersion < Build.VERSION_CODES.R) {
                            if (!checkIfAlreadyhavePermission()) {
                                Permissions_checker(QuranSuraActivity.this.position);
                            } else {
                                play();
                            }
                        } else {
                            play();
                        }
                    }

                }
            }

        });

    }

    /**
     * apply writes asynchronously, unlike the commit calls used for the scroll position.
     */
    public void savePreferences(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * RecitesAYA must be set before execute, because doInBackground and onPostExecute both read
     * it; an AsyncTask instance can run only once, so each call builds a new one.
     */
    public void startDownload(String url, String ayaIndex) {
        RecitesAYA = ayaIndex;
        downloadTask = new DownloadFileAsync();
        downloadTask.execute(url);
    }

    /**
     * Queues one DownloadItem (URL, target mp3 path, display name) for every entry not yet
     * downloaded and starts the shared manager if it is idle. When every entry is present nothing
     * is queued, so the panel stays hidden and ISDonwloading is left unchanged.
     */
    public void download_all() {
        if (!App.isConnected(this)) {
            showAToast(getString(R.string.check_internet_connection));
        } else {
            String path = getQuranBaseDirectory(this) + RecitesServer;
            File reciterDirectory = new File(path);
            File directory = new File(SDPath);
            if (!reciterDirectory.exists()) {
                if (directory.mkdirs()) {
                    reciterDirectory.mkdirs();
                } else {
                    reciterDirectory.mkdirs();
                }
            }
            for (int i = 0; i < listrecitesAya.size(); i++) {
                if (!listrecitesAya.get(i).isDownloaded) {
                    Layoutdownload_all.setVisibility(View.VISIBLE);
                    String mp3path = SDPath + RecitesServer + "/" + listrecitesAya.get(i).ayaindex + ".mp3";
                    // The activity fetches or creates the singleton and registers itself only
                    // while its own field is null, so it is added to listeners once until cancel
                    // or onDestroy clears the field.
                    if (downloadManager == null) {
                        if (DownloadManager.manager == null) {
                            DownloadManager.manager = new DownloadManager();
                        }
                        downloadManager = DownloadManager.manager;
                        downloadManager.listeners.add(this);
                    }
                    ISDonwloading = true;
                    DownloadItem item = new DownloadItem(listrecitesAya.get(i).ImgUrl, mp3path, listrecitesAya.get(i).arabicName);
                    downloadManager.downloadQueue.add(item);
                    // Items added while the manager is already running join the queue it is
                    // working through.
                    if (!downloadManager.running) {
                        downloadManager.startDownloading();
                    }
                }
            }
        }
    }

    /**
     * Finds the first entry whose arabicName equals that of the entry at position and opens the
     * player. RecitesAYA gets that index as text, while the extra carries position itself; e.g.
     * with position 4 and a duplicate name at index 2, RecitesAYA is "2" and the extra is 4.
     */
    public void play() {
        for (int i = 0; i < listrecitesAya.size(); i++) {
            final AuthorClass data = listrecitesAya.get(QuranSuraActivity.this.position);
            if (listrecitesAya.get(i).arabicName.equals(data.arabicName)) {
                RecitesAYA = String.valueOf(i);
                Intent intent = new Intent(QuranSuraActivity.this, b_q_online.class);
                intent.putExtra("RecitesName", RecitesName);
                intent.putExtra("SDPath", SDPath);
                intent.putExtra("RecitesServer", RecitesServer);
                intent.putExtra("Suralist", Suralist);
                intent.putExtra("RecitesAYA", QuranSuraActivity.this.position);
                intent.putExtra("Web_link", Web_link);
                // Request code 2; onActivityResult looks only at the result code.
                startActivityForResult(intent, 2);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 from the player brings MainActivity to the front and closes this
        // screen.
        if (resultCode == 2) {
            Intent intent = new Intent(QuranSuraActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Stores pos for the later resume, collects the missing permissions, and either points to app
     * settings, explains and then requests, requests directly, or resumes at once. Request code
     * 124 ties the request to onRequestPermissionsResult.
     */
    public void Permissions_checker(int pos) {
        this.position = pos;
        permissionsList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        // A false return means the permission is missing and no rationale is due. On the first
        // request that is the normal state; after a retry it is read as a permanent denial.
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Write_storage");
            if (!first_time_request_permission) {
                user_denied_permantely = true;
            }
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsNeeded.add("Read_storage");
            if (!first_time_request_permission) {
                user_denied_permantely = true;
            }
        }
        if (!addPermission(permissionsList, Manifest.permission.VIBRATE)) {
            permissionsNeeded.add("Vibrate");
            if (!first_time_request_permission) {
                user_denied_permantely = true;
            }
        }
        // With a permanent denial the app only offers a snackbar that opens its settings page, and
        // no request is made.
        if (user_denied_permantely) {
            user_granted = 0;
            user_denied_permantely = false;
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_important), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.permission_settings, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            View snack_view = snackbar.getView();
            snack_view.setBackgroundColor(ContextCompat.getColor(QuranSuraActivity.this, R.color.overlay_dark_60));
            snackbar.setActionTextColor(ContextCompat.getColor(QuranSuraActivity.this, R.color.colorAccent));
            snackbar.show();
            return;
        } else {
            // 3 means addPermission found all three permissions granted during this call.
            if (user_granted != 3) {
                user_granted = 0;
                if (permissionsList.size() > 0) {
                    if (permissionsNeeded.size() > 0) {
                        // With one needed permission the message names it; with two or more the
                        // loop replaces the message on each pass, so it ends as WelcomeMsg, a
                        // newline, then Allow_sound_files.
                        String message = getString(R.string.Allow_sound_files) + " " + permissionsNeeded.get(0);
                        for (int i = 1; i < permissionsNeeded.size(); i++)
                            message = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.Allow_sound_files);
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuranSuraActivity.this);
                        builder.setCancelable(true);
                        builder.setTitle(getString(R.string.permission_important));
                        builder.setMessage(message);
                        // The request is sent only when the user presses OK.
                        builder.setPositiveButton("OK", (dialogInterface, i) -> ActivityCompat.requestPermissions(QuranSuraActivity.this, permissionsList.toArray(new String[permissionsList.size()]), 124));
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // getButton returns the button only after show, so it is centred after the
                        // dialog is displayed.
                        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                        layoutParams.gravity = Gravity.CENTER;
                        btn.setLayoutParams(layoutParams);
                        return;
                    }
                    // Reached when permissions are missing but each of them has a rationale due,
                    // so the request is sent without the explanatory dialog.
                    ActivityCompat.requestPermissions(QuranSuraActivity.this, permissionsList.toArray(new String[permissionsList.size()]), 124);
                    return;
                } else {
                    // Nothing is missing, so the pending action runs straight away.
                    switch_to_required_service();
                }
            } else {
                //We have all permissions we can continue to required service
                switch_to_required_service();
            }
        }
    }

    /**
     * Returns true when the permission is granted (and counts it in user_granted), or when it is
     * missing but a rationale should be shown; returns false when it is missing with no rationale
     * due.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        } else {
            user_granted += 1;
        }
        return true;
    }

    /**
     * All three must be granted; VIBRATE is a normal permission granted at install, so in practice
     * only the two storage permissions decide the result.
     */
    public boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 124 matches the code used in Permissions_checker.
        if (requestCode == 124) {
            // Every permission defaults to granted, so permissions left out of the request because
            // they were already held do not block the action.
            HashMap<String, Integer> perms = new HashMap<>();
            // Defaults, then the actual results from the user
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                switch_to_required_service();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(QuranSuraActivity.this);
                builder.setTitle(R.string.permission_important);
                builder.setMessage(getString(R.string.rejected_permissions));
                // The retry clears first_time_request_permission, so on the next pass a missing
                // permission with no rationale is treated as permanently denied.
                builder.setNeutralButton(R.string.permission_retry, (dialogInterface, i) -> {
                    first_time_request_permission = false;
                    Permissions_checker(position);
                });
                builder.setNegativeButton(R.string.txtNo, (dialog, which) -> {
                    // User cancelled the dialog
                    dialog.dismiss();
                });
                builder.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Resumes the action recorded in downloading_type for the row in position; both download types
     * first confirm that the base folder is writable.
     */
    public void switch_to_required_service() {
        switch (downloading_type) {
            case 0:// Single Ayah download
                if (!canWriteSdcardAfterPermissions()) {
                    showAToast(getString(R.string.storage_permission_please_restart));
                } else {
                    startDownload(listrecitesAya.get(position).ImgUrl, listrecitesAya.get(position).ayaindex);
                }
                break;
            case 1:// all surah download
                if (!canWriteSdcardAfterPermissions()) {
                    showAToast(getString(R.string.storage_permission_please_restart));
                } else {
                    download_all();
                }
                break;
            // Playback needs no write check.
            case 2:// if single ayah play
                play();
                break;
        }
    }

    /**
     * Tests real write access: creates the base folder with a .nomedia file if it is missing, then
     * creates and deletes a probe file. Returns false for a null base folder, a failed creation,
     * or any exception.
     */
    public boolean canWriteSdcardAfterPermissions() {
        boolean write = false;
        try {
            final String baseDir = getQuranBaseDirectory(this);
            if (baseDir != null) {
                final File temp = new File(baseDir);
                if (!temp.exists()) {
                    // Create the base directory with a .nomedia file in it
                    final String path = getQuranBaseDirectory(this);
                    if (path != null) {
                        final File directory = new File(path);
                        if (directory.exists() && directory.isDirectory()) {
                            write = writeNoMediaFile(path);
                        } else {
                            write = directory.mkdirs() && writeNoMediaFile(path);
                        }
                    } else {
                        write = false;
                    }
                    if (!write) return false;
                }
                // The probe is named after the current millisecond count, so it does not clash
                // with existing files.
                final File check = new File(baseDir, "" + System.currentTimeMillis());
                write = check.createNewFile();
                if (write) {
                    check.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            write = false;
        }
        return write;
    }

    /**
     * From API 30 on, returns the app-specific external files directory plus quran_online/. Below
     * that, it returns a stored or default storage root plus a fixed two-level subfolder, or null
     * when no usable location exists.
     */
    @Nullable
    public String getQuranBaseDirectory(Context context) {
        String externalLocation;
        // If the first call throws, the application context's external files directory is used
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                externalLocation = context.getExternalFilesDir(null).toString() + "/quran_online/";
            } catch (Exception e) {
                externalLocation = getApplicationContext().getExternalFilesDir("") + "/quran_online/";

            }
        } else {
            // appLocation comes from a per-installation preferences file and defaults to the
            // external storage root.
            final SharedPreferences prefs = getSharedPreferences("com.allevia.quran.per_installation", Context.MODE_PRIVATE);
            final String defaultLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
            String appLocation = prefs.getString("appLocation", defaultLocation);
            String state = Environment.getExternalStorageState();

            // Because && binds tighter than ||, the location is dropped when storage is not
            // mounted and it is null, equals the default, or lies inside the package folder while
            // no external files directory is available.
            if (!state.equals(Environment.MEDIA_MOUNTED)
                    && (appLocation == null || appLocation.equals(defaultLocation)
                    || appLocation.contains("com.allevia.hwarch") && context.getExternalFilesDir(null) == null)) {
                appLocation = null;
            }

            if (appLocation != null) {
                // Adds a separator only when missing, e.g. "/storage/x" becomes "/storage/x/".
                externalLocation = appLocation.endsWith(File.separator) ? appLocation : appLocation + File.separator;
                externalLocation += "Muslim_Pro/quran_online/";
            } else {
                externalLocation = null;
            }
        }
        return externalLocation;
    }

    /**
     * By Android convention, a .nomedia file keeps the media scanner from indexing the folder's
     * audio. Returns true if the file is already there or was just created.
     */
    public boolean writeNoMediaFile(String baseDir) {
        final File noMediaFile = new File(baseDir + "/.nomedia");
        if (noMediaFile.exists()) return true;
        try {
            return noMediaFile.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only finishes; the downloads are stopped in onDestroy.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Cancels the single task and stops and unregisters the batch manager, so no callbacks reach
     * the destroyed activity; the manager singleton itself stays in DownloadManager.manager.
     */
    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (downloadManager != null) {
            downloadManager.stopDownloading();
            downloadManager.listeners.remove(this);
            downloadManager = null;
        }
        super.onDestroy();
    }

    /**
     * DownloadManager reports the current file's percentage and name, e.g. 40 and a sura name give
     * "Downloading 40 % " plus the localized of-text and the name.
     */
    @Override
    public void onProgressUpdate(int percent, String surahname) {
        download_all_current_surat.setText("Downloading " + percent + " % " + getString(R.string.of) + surahname);
        progressBar_download_all.setProgress(percent);
    }

    /**
     * Called once per queued file; isFinished marks the end of the batch.
     */
    @Override
    public void onDownloadFinish(boolean success, String SurahName, boolean isFinished) {
        if (success) {
            showAToast(getString(R.string.download_succeed) + " " + SurahName);
        } else {
            showAToast(getString(R.string.download_failed) + " " + SurahName);
        }
        // Reloads after every file so finished rows show as downloaded; the scroll position is not
        // restored here.
        LoadAya();
        if (isFinished) {
            ISDonwloading = false;
            Layoutdownload_all.setVisibility(View.GONE);
        }
    }

    public void load_list_view_position() {
        try {
            View v = listView.getChildAt(0);
            position_index_online = sharedPreferences.getInt("position_index_online", 0);
            // With nothing saved, the index falls back to 0 and the offset to the current first
            // child's top minus padding; any exception is ignored.
            position_top_online = sharedPreferences.getInt("position_top_online", (v == null) ? 0 : (v.getTop() - listView.getPaddingTop()));
            listView.setSelectionFromTop(position_index_online, position_top_online);
        } catch (Exception ignored) {
        }

    }

    /**
     * Exceptions thrown while showing the toast are swallowed, so a failed toast never interrupts
     * the caller.
     */
    public void showAToast(String st) {
        try {
            ToastCompat toast = ToastCompat.makeText(QuranSuraActivity.this, st, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ignored) {
        }
    }

    public void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Both the field and setLocale are set; setLocale also updates the layout direction, which
        // matters for Arabic.
        configuration.locale = locale;
        configuration.setLocale(locale);

        // Applies the change to this context's resources only, which is why onCreate calls it for
        // the application context too.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
