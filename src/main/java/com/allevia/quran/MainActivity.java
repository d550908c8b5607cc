/*
 * Drives the home screen of a Quran app. onCreate applies the chosen locale, checks ad consent,
 * reads the interstitial ad unit from a bundled asset, restores counters and promotions from
 * SharedPreferences, wires the section buttons and shows today's Hijri and Gregorian date. Three
 * nested AsyncTasks run in the background: one reports a bad ad setup, one fetches promotion lines
 * that extend promoClassArrayList and queue picture downloads through the shared DownloadManager,
 * and one downloads and unpacks an icon zip under SDPath while icon_copied is false. Back presses
 * lead to onexit, where the persisted exit_counter picks a rating, sharing, contact or promotion
 * dialog, or finishes the activity.
 */
package com.allevia.quran;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.NotificationUtil;
import com.allevia.quran.downloadManager.DownloadItem;
import com.allevia.quran.downloadManager.DownloadManager;
import com.allevia.quran.downloadManager.DownloadTask_picture;
import com.allevia.quran.prayer.PrayerUtil;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.util.Base64TextDecoder;
import com.github.msarhan.ummalqura.calendar.UmmalquraCalendar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.solravia.data.google.ContactConfirmClickListener;
import com.solravia.data.google.ShareConfirmClickListener;
import com.solravia.data.google.RateOrRetryClickListener;
import com.solravia.data.google.RetryOrDismissClickListener;
import com.shehabic.droppy.DroppyMenuItem;
import com.shehabic.droppy.DroppyMenuPopup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends AppCompatActivity {
    /**
     * Folder for the downloaded icon pack. onCreate sets it only while icon_copied is false. It
     * ends with a separator and stays null when no storage location can be found.
     */
    public String SDPath;
    public SwitchCompat arabic_mode;
    public int athkar_counter;
    public ConsentInformation consentInformation;
    public Dialog dialog;
    public DownloadManager downloadManager;
    public Typeface fontRegular;
    public InterstitialAd mInterstial;
    public SharedPreferences sharedPreferences;
    public Button show_ads;
    /**
     * Kept so onDestroy can cancel a running icon download.
     */
    public AsyncTask temp_DownloadTask_icon;
    /**
     * Guards MobileAds.initialize: getAndSet(true) lets only the first caller that still sees
     * false run it.
     */
    public final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public boolean isArabicNames = false;
    /**
     * Promotions restored from the "promoclasskey" preference and extended by JsonPromotionTask.
     * onexit shows the first entry not marked Installed.
     */
    public ArrayList<PromoClass> promoClassArrayList = new ArrayList<>();
    /**
     * Interstitial ad unit id, read from the "int1" line of data/ac.dat. onCreate replaces it with
     * a placeholder id when it fails the prefix check.
     */
    public String interstitialads1 = "";
    public int interstitial_failed_counter = 4;
    public boolean rate_pressed = false;
    public boolean use_ads_at_exit = false;
    public boolean icon_copied = false;
    public boolean contact_pressed = false;
    /**
     * Time of the last Back press that showed the exit hint, in milliseconds. The starting 0 makes
     * the first press always show the hint.
     */
    public long exitTime = 0;
    /**
     * Launch count persisted as "app_opened". onCreate increments it and wraps it so it stays
     * below 1000; its parity gates the privacy options form.
     */
    public int app_opened = 0;
    /**
     * Exit count persisted as "exit_counter". onexit uses it modulo 4 to pick which dialog to
     * show.
     */
    public int exit_counter = 0;
    public String congrat_message = "";

    /**
     * Queues a promotion picture download unless the target path leaves SDPath or the file already
     * exists. The DownloadManager is a lazily created process-wide instance kept in
     * DownloadManager.manager and cached in this.downloadManager, so every caller feeds the same
     * queue.
     */
    public final void downloadpromopict(String promopic_url, String FullPath, String SDPath) {
        // Rejects targets such as "promo/../x.png" that would resolve outside the given folder.
        if (!isInsideFolder(SDPath, FullPath)) {
            return;
        }
        if (new File(FullPath).exists()) {
            return;
        }
        if (this.downloadManager == null) {
            if (DownloadManager.manager == null) {
                DownloadManager.manager = new DownloadManager();
            }
            this.downloadManager = DownloadManager.manager;
        }
        DownloadManager manager = this.downloadManager;
        manager.downloadQueue.add(new DownloadItem(promopic_url, FullPath, SDPath));
        // Only an idle manager starts a task here. remove() takes the oldest queued item, which is
        // the new one when the queue was empty; otherwise the new item only joins downloadQueue.
        if (!manager.running) {
            manager.actualDownloading = manager.downloadQueue.remove();
            manager.task_picture = new DownloadTask_picture(manager.actualDownloading, manager);
            manager.task_picture.execute(new Void[0]);
            manager.running = true;
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved before the
     * prefix test. The separator appended to base stops a sibling such as "/files/promo2/a.png"
     * from matching base "/files/promo". Example: base "/files/promo/" and path
     * "/files/promo/../x.png" resolve to "/files/promo/" and "/files/x.png", so the result is
     * false. An IOException while resolving also counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts an asynchronous interstitial load for interstitialads1. The result goes to
     * InterstitialLoadCallback, which is created with this activity. Any exception thrown while
     * starting the load is swallowed, so the screen works without an ad.
     */
    public final void initialize_interstitail_ads() {
        try {
            InterstitialAd.load(this, this.interstitialads1, new AdRequest.Builder().build(), new InterstitialLoadCallback(this));
        } catch (Exception e) {
            if (e.getMessage() != null) {
                e.getMessage().contains("webview");
            }
        }
    }

    /**
     * Opens QuranSuraActivity for one reciter key. Each case puts four extras: RecitesServer (a
     * short server code), RecitesName (the Arabic display name), Web_link (a base URL decoded at
     * run time by Base64TextDecoder.coco) and ImgUrl (a decoded icon base URL plus a png file
     * name). A key that is not listed falls to default, which uses the same four values as
     * "menshawy".
     */
    public final void load_offline_activity(String str) {
        Intent intent = new Intent(this, QuranSuraActivity.class);
        intent.putExtra("test", "test");
        Bundle bundle = new Bundle();
        switch (str) {
            case "basittajweed":
                bundle.putString("RecitesServer", "basit_mjwd");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0628\u0627\u0633\u0637 \u0639\u0628\u062f\u0627\u0644\u0635\u0645\u062f  \u0645");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZPluxklcjEzLm1wM3F1cmFuLm5ldC9iYXNpdF9tandkXvcei.com:9912"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "basit_mjwd.png");
                break;
            case "bantartil":
                bundle.putString("RecitesServer", "bna_tartil");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u0648\u062f \u0639\u0644\u064a \u0627\u0644\u0628\u0646\u0627 \u062a\u0631\u062a\u064a\u0644");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZCgwnalcjgubXAzcXVyYW4ubmV0L2JuYS8=Fslyf.com:9015"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "bna_mjwd.png");
                break;
            case "mosismail":
                bundle.putString("RecitesServer", "mustafa");
                bundle.putString("RecitesName", "\u0645\u0635\u0637\u0641\u0649 \u0625\u0633\u0645\u0627\u0639\u064a\u0644");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZVsewflcjgubXAzcXVyYW4ubmV0L211c3RhZmE=Zgqoy.com:9170"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "mustafa.png");
                break;
            case "menshawymoallem":
                bundle.putString("RecitesServer", "minsh_muallem");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0635\u062f\u064a\u0642 \u0627\u0644\u0645\u0646\u0634\u0627\u0648\u064a \u0645\u0639\u0644\u0645");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZGemtelcjEwLm1wM3F1cmFuLm5ldC9taW5zaC9BbG11c3NoYWYtQWwtTW8tbGltLw==Gjbgt.com:9401"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "minsh_mjwd.png");
                break;
            case "barrak":
                bundle.putString("RecitesServer", "braak");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0627\u0644\u0628\u0631\u0627\u0643");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZDzduglcjEzLm1wM3F1cmFuLm5ldC9icmFhaw==Begxt.com:9091"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "braak.png");
                break;
            case "dosary":
                bundle.putString("RecitesServer", "yasser");
                bundle.putString("RecitesName", "\u064a\u0627\u0633\u0631 \u0627\u0644\u062f\u0648\u0633\u0631\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZAexdblcjExLm1wM3F1cmFuLm5ldC95YXNzZXI=Npzdw.com:9058"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "yasser.png");
                break;
            case "ghamdi":
                bundle.putString("RecitesServer", "s_gmd");
                bundle.putString("RecitesName", "\u0633\u0639\u062f \u0627\u0644\u063a\u0627\u0645\u062f\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZUwvtolcjcubXAzcXVyYW4ubmV0L3NfZ21kVhlza.com:9350"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "s_gmd.png");
                break;
            case "hazzaa":
                bundle.putString("RecitesServer", "hazza");
                bundle.putString("RecitesName", "\u0647\u0632\u0627\u0639 \u0627\u0644\u0628\u0644\u0648\u0634\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZIlymylcjExLm1wM3F1cmFuLm5ldC9oYXp6YQ==Kzvbw.com:9186"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "hazza.png");
                break;
            case "hwarch":
                bundle.putString("RecitesServer", "husr_warsh");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u0648\u062f \u062e\u0644\u064a\u0644 \u0627\u0644\u062d\u0635\u0631\u064a \u0648\u0631\u0634");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZKseedlcjkubXAzcXVyYW4ubmV0L2h1c3Jfd2Fyc2g=Rwdqh.com:9999"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "husr_warsh.png");
                break;
            case "jibril":
                bundle.putString("RecitesServer", "jbrl");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u062c\u0628\u0631\u064a\u0644");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZLfigglcjgubXAzcXVyYW4ubmV0L2picmw=Obqpq.com:9380"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "jbrl.png");
                break;
            case "kattami":
                bundle.putString("RecitesServer", "qtm");
                bundle.putString("RecitesName", "\u0646\u0627\u0635\u0631 \u0627\u0644\u0642\u0637\u0627\u0645\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZYyszflcjYubXAzcXVyYW4ubmV0L3F0bQ==Gxevn.com:9104"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "qtm.png");
                break;
            case "mentajweed":
                bundle.putString("RecitesServer", "minsh_mjwd");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0635\u062f\u064a\u0642 \u0627\u0644\u0645\u0646\u0634\u0627\u0648\u064a \u0645");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZVrhzglcjExLm1wM3F1cmFuLm5ldC9taW5zaF9tandkDutfp.com:9813"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "minsh_mjwd.png");
                break;
            case "sudais":
                bundle.putString("RecitesServer", "sds");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0631\u062d\u0645\u0646 \u0627\u0644\u0633\u062f\u064a\u0633");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZCoadwlcjExLm1wM3F1cmFuLm5ldC9zZHM=Ylodq.com:9141"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "sds.png");
                break;
            case "rashidhamzah":
                bundle.putString("RecitesServer", "soufi_klf");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0631\u0634\u064a\u062f \u0635\u0648\u0641\u064a \u062e\u0644\u0641 \u0639\u0646 \u062d\u0645\u0632\u0647");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZKhlsnlcjE2Lm1wM3F1cmFuLm5ldC9zb3VmaS9SZXdheWF0LUtoYWxhZi1BLW4tSGFtemFoMroym.com:9303"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "soufi_klf.png");
                break;
            case "khalifa":
                bundle.putString("RecitesServer", "tnjy");
                bundle.putString("RecitesName", "\u062e\u0644\u064a\u0641\u0629 \u0627\u0644\u0637\u0646\u064a\u062c\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZRjaznlcjEyLm1wM3F1cmFuLm5ldC90bmp5Qvphi.com:9867"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "tnjy.png");
                break;
            case "basitwarch":
                bundle.putString("RecitesServer", "basit_warsh");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0628\u0627\u0633\u0637 \u0639\u0628\u062f\u0627\u0644\u0635\u0645\u062f \u0648\u0631\u0634");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZRqviwlcjEwLm1wM3F1cmFuLm5ldC9iYXNpdF93YXJzaA==Cfuki.com:9401"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "basit_warsh.png");
                break;
            case "menshawy":
                bundle.putString("RecitesServer", "minsh");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0635\u062f\u064a\u0642 \u0627\u0644\u0645\u0646\u0634\u0627\u0648\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZPtsbzlcjEwLm1wM3F1cmFuLm5ldC9taW5zaA==Wmikk.com:9443"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "minsh.png");
                break;
            case "zainmohammed":
                bundle.putString("RecitesServer", "alzain");
                bundle.putString("RecitesName", "\u0627\u0644\u0632\u064a\u0646 \u0645\u062d\u0645\u062f \u0623\u062d\u0645\u062f");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZOevoclcjkubXAzcXVyYW4ubmV0L2FsemFpbg==Ucugq.com:9481"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "alzain.png");
                break;
            case "abdulbasittartil":
                bundle.putString("RecitesServer", "basit");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0628\u0627\u0633\u0637 \u0639\u0628\u062f\u0627\u0644\u0635\u0645\u062f");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZPvaghlcjcubXAzcXVyYW4ubmV0L2Jhc2l0Yfhko.com:9328"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "basit.png");
                break;
            case "bantajweed":
                bundle.putString("RecitesServer", "bna_mjwd");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u0648\u062f \u0639\u0644\u064a \u0627\u0644\u0628\u0646\u0627 \u062a\u062c\u0648\u064a\u062f");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZTdpdblcjgubXAzcXVyYW4ubmV0L2JuYV9tandkXbtft.com:9674"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "bna_mjwd.png");
                break;
            case "raad":
                bundle.putString("RecitesServer", "kurdi");
                bundle.putString("RecitesName", "\u0631\u0639\u062f \u0645\u062d\u0645\u062f \u0627\u0644\u0643\u0631\u062f\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZVccdhlcjYubXAzcXVyYW4ubmV0L2t1cmRpXjods.com:9490"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "kurdi.png");
                break;
            case "saud":
                bundle.putString("RecitesServer", "shur");
                bundle.putString("RecitesName", "\u0633\u0639\u0648\u062f \u0627\u0644\u0634\u0631\u064a\u0645");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZSebwnlcjcubXAzcXVyYW4ubmV0L3NodXI=Nshvd.com:9915"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "shur.png");
                break;
            case "ajamy":
                bundle.putString("RecitesServer", "ajm");
                bundle.putString("RecitesName", "\u0623\u062d\u0645\u062f \u0628\u0646 \u0639\u0644\u064a \u0627\u0644\u0639\u062c\u0645\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZIwsyqlcjEwLm1wM3F1cmFuLm5ldC9ham0=Xbxhq.com:9269"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "ajm.png");
                break;
            case "ayoub":
                bundle.putString("RecitesServer", "ayyub");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0623\u064a\u0648\u0628");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZRievhlcjgubXAzcXVyYW4ubmV0L2F5eXViRnyxl.com:9058"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "ayyub.png");
                break;
            case "fares":
                bundle.putString("RecitesServer", "frs_a");
                bundle.putString("RecitesName", "\u0641\u0627\u0631\u0633 \u0639\u0628\u0627\u062f");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZOlprvlcjgubXAzcXVyYW4ubmV0L2Zyc19hCkfnm.com:9853"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "frs_a.png");
                break;
            case "maher":
                bundle.putString("RecitesServer", "maher");
                bundle.putString("RecitesName", "\u0645\u0627\u0647\u0631 \u0627\u0644\u0645\u0639\u064a\u0642\u0644\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZOqorplcjEyLm1wM3F1cmFuLm5ldC9tYWhlcg==Auvkw.com:9620"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "maher.png");
                break;
            case "rashidsousy":
                bundle.putString("RecitesServer", "soufi");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0631\u0634\u064a\u062f \u0635\u0648\u0641\u064a \u0627\u0644\u0633\u0648\u0633\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZHolwtlcjkubXAzcXVyYW4ubmV0L3NvdWZpWmqvp.com:9513"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "soufi.png");
                break;
            case "mashary":
                bundle.putString("RecitesServer", "afs");
                bundle.putString("RecitesName", "\u0645\u0634\u0627\u0631\u064a \u0627\u0644\u0639\u0641\u0627\u0633\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZFhogclcjgubXAzcXVyYW4ubmV0L2Fmcw==Jvzca.com:9094"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "afs.png");
                break;
            case "hossary":
                bundle.putString("RecitesServer", "husr");
                bundle.putString("RecitesName", "\u062e\u0644\u064a\u0644 \u0627\u0644\u062d\u0635\u0631\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZCfruulcjEzLm1wM3F1cmFuLm5ldC9odXNyPxuic.com:9738"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "husr.png");
                break;
            case "huzaifi":
                bundle.putString("RecitesServer", "hthfi");
                bundle.putString("RecitesName", "\u0639\u0644\u064a \u0628\u0646 \u0639\u0628\u062f\u0627\u0644\u0631\u062d\u0645\u0646 \u0627\u0644\u062d\u0630\u064a\u0641\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZSrwfulcjkubXAzcXVyYW4ubmV0L2h0aGZpOiqtx.com:9488"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "hthfi.png");
                break;
            case "abdulrashid":
                bundle.putString("RecitesServer", "soufi_hfs");
                bundle.putString("RecitesName", "\u0639\u0628\u062f\u0627\u0644\u0631\u0634\u064a\u062f \u0635\u0648\u0641\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZZaphtlcjE2Lm1wM3F1cmFuLm5ldC9zb3VmaS9SZXdheWF0LUhhZnMtQS1uLUFzc2VtLw==Ncwpd.com:9028"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "soufi_hfs.png");
                break;
            case "hosarytajweed":
                bundle.putString("RecitesServer", "husr_taj");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u0648\u062f \u062e\u0644\u064a\u0644 \u0627\u0644\u062d\u0635\u0631\u064a \u062a\u062c\u0648\u064a\u062f");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZTfclalcjEzLm1wM3F1cmFuLm5ldC9odXNyL0FsbXVzc2hhZi1BbC1Nb2phd3dhZC8=Hsyss.com:9778"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "husr.png");
                break;
            // Reached for any key not listed above, so an unknown reciter still opens the screen
            // with a complete set of extras.
            default:
                bundle.putString("RecitesServer", "minsh");
                bundle.putString("RecitesName", "\u0645\u062d\u0645\u062f \u0635\u062f\u064a\u0642 \u0627\u0644\u0645\u0646\u0634\u0627\u0648\u064a");
                bundle.putString("Web_link", Base64TextDecoder.coco("http://qurananowo.aHR0cDovL3NlcnZPtsbzlcjEwLm1wM3F1cmFuLm5ldC9taW5zaA==Wmikk.com:9443"));
                bundle.putString("ImgUrl", Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlYtzvalbHNvZnQuY29tL011c2xpbV9wcm8vaWNvbnMvBeyjo.com:9874") + "minsh.png");
                break;
        }
        // The extras are attached after the switch, so every case, default included, ends in the
        // same launch.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public final void onBackPressed() {
        // While either online or offline work is flagged as running, Back sends the user to the
        // launcher instead of finishing, so this activity stays alive.
        if (App.b_offline_working || App.b_online_working) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (System.currentTimeMillis() - this.exitTime > 2000) {
            Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            onexit();
        }
    }

    @Override
    @TargetApi(19)
    public final void onCreate(Bundle savedInstanceState) {
        Locale locale;
        // The ternary below reduces to isArabicNames. When it is true, Arabic is forced; otherwise
        // the system locale is applied, so turning the preference off restores the device language
        // on the next onCreate.
        this.isArabicNames = PreferenceUtil.getArabicPref(this);
        if ("ar".equals(this.isArabicNames ? "ar" : null)) {
            locale = new Locale("ar");
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        // Both the activity's Resources and the application's Resources are updated before
        // super.onCreate and setContentView, so the layout and strings are inflated in the chosen
        // language and layout direction.
        updateLocale(this, locale);
        Context applicationContext = getApplicationContext();
        if (this != applicationContext) {
            updateLocale(applicationContext, locale);
        }
        super.onCreate(savedInstanceState);
        // API 19 and lower use a separate layout. The same check later chooses the hand-computed
        // Hijri date over UmmalquraCalendar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setContentView(R.layout.activity_main_4);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Enters full screen. HideSystemBarsListener is registered on the same decor view and
        // receives each later system UI visibility change.
        getWindow().getDecorView().setSystemUiVisibility(HideSystemBarsListener.FULL_SCREEN_FLAGS);

        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new HideSystemBarsListener(decorView));

        ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder().build();

        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // The consent update runs asynchronously. The success listener receives this activity, and
        // the failure listener is a shared instance.
        this.consentInformation.requestConsentInfoUpdate(this, consentRequestParameters,
                new ConsentUpdateSuccessListener(this), ConsentUpdateFailureListener.INSTANCE);

        // canRequestAds reflects consent already stored on the device, so it can be false until
        // consent has been gathered. When ads are allowed, the ads SDK is initialised once here
        // and the volume of ads is muted.
        if (consentInformation.canRequestAds() && !isMobileAdsInitializeCalled.getAndSet(true)) {
            try {
                MobileAds.initialize(this, AdsInitializationListener.INSTANCE);
                MobileAds.setAppVolume(0.0f);
            } catch (Exception e) {
            }
        }
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // From Android 13 notifications need a runtime permission. Request code 125 is the one
        // matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 125);
            }
        }
        // Reads every line of the bundled data/ac.dat. A read error is swallowed, which keeps only
        // the lines gathered so far.
        ArrayList assetLines = new ArrayList();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open("data/ac.dat")));
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                assetLines.add(readLine);
            }
            bufferedReader.close();
        } catch (IOException e) {
        }

        // The first asset line must name this app's flavour (package name without "com.allevia.")
        if (!((String) assetLines.get(0)).contains(getPackageName().substring("com.allevia.".length()))) {
            // A mismatch throws and stops the activity, so each flavour needs an asset whose first
            // line names it. If the file yields no lines, get(0) throws as well.
            throw new RuntimeException("package is: " + getPackageName().substring("com.allevia.".length()) + " , Found in file " + ((String) assetLines.get(0)));
        }
        // Each line is comma-separated. Only lines whose first field is "int1" are used, and their
        // second field is decoded into the ad unit id; if several lines match, the last one wins.
        for (String line : (ArrayList<String>) assetLines) {
            String[] split = line.split(",");
            if (split[0].equals("int1")) {
                this.interstitialads1 = Base64TextDecoder.coco(split[1]);
            }
        }

        // When the id is empty or lacks the expected publisher prefix, three things happen: the
        // mismatch is logged to Firebase Analytics as "assets_error", it is reported with a GET
        // request, and the id is replaced by a fixed placeholder before the load below.
        if (this.interstitialads1.isEmpty() || !this.interstitialads1.startsWith("ca-app-pub-0000000000000000")) {
            String interstitialStr = interstitialads1;
            String packag = getPackageName();
            try {
                FirebaseAnalytics mFirebase1 = FirebaseAnalytics.getInstance(this);
                Bundle bundle1 = new Bundle();
                bundle1.putString("assets", interstitialStr + " " + packag);
                mFirebase1.logEvent("assets_error", bundle1);
            } catch (Exception e2) {
            }
            String baseUrl = Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030");

            // The query carries the rejected id, the flavour suffix of the package name, fixed
            // text and the Android release string.
            String url = baseUrl + interstitialStr + "&fspkg=" + getPackageName().substring("com.allevia.".length()) + " 26 sw " + Build.VERSION.RELEASE;
            new JsonTask_asset_problem().execute(new String[]{url});

            this.interstitialads1 = "ca-app-pub-0000000000000000/0000000000";
        }
        // The interstitial is loaded at start-up only when App.isConnected reports a connection.
        if (App.isConnected(this)) {
            initialize_interstitail_ads();
        }
        this.use_ads_at_exit = this.sharedPreferences.getBoolean("use_ads_at_exit", false);
        this.icon_copied = this.sharedPreferences.getBoolean("icon_copied", false);
        this.rate_pressed = this.sharedPreferences.getBoolean("rate_key", false);
        this.contact_pressed = this.sharedPreferences.getBoolean("contact_pressed", false);
        this.app_opened = this.sharedPreferences.getInt("app_opened", 1);
        this.exit_counter = this.sharedPreferences.getInt("exit_counter", 0);
        // Example: a stored 999 becomes 1000 and is reset to 3. A missing value starts at 1 and is
        // saved as 2 on the first launch.
        this.app_opened++;
        if (this.app_opened == 1000) {
            this.app_opened = 3;
        }
        // The Integer overload commits synchronously.
        savePreferences("app_opened", Integer.valueOf(this.app_opened));
        this.athkar_counter = this.sharedPreferences.getInt("athkar_counter", 0);
        // A non-empty congrat_message replaces the welcome text in the start-up snackbar.
        this.congrat_message = this.sharedPreferences.getString("congrat_message", "");
        try {
            Button button = (Button) findViewById(R.id.mainactivity_menue);
            // Builds the popup menu on the menu button, with clicks handled by
            // HomeMenuClickCallback. Any failure to build it is swallowed, which leaves the button
            // without a popup.
            new DroppyMenuPopup.Builder(this, button).addMenuItem(new DroppyMenuItem(getString(R.string.txtSetting), R.drawable.ic_action_settings)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.txtShare), R.drawable.ic_action_share)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.rate), R.drawable.ic_star)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.more_apps), R.drawable.ic_more_app)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.contact), R.drawable.ic_email)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.txt_privacy_setting), R.drawable.policy)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.help), R.drawable.help)).addSeparator().addMenuItem(new DroppyMenuItem(getString(R.string.exit), R.drawable.ic_menu_exit)).addSeparator().setOnClick(new HomeMenuClickCallback(this)).build();
        } catch (Exception e3) {
        }
        try {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainactivity);
            // An empty congrat_message shows R.string.WelcomeMsg instead. The snackbar text is
            // centred horizontally, and any failure simply skips the snackbar.
            Snackbar snackbar = this.congrat_message.equals("") ? Snackbar.make(linearLayout, getString(R.string.WelcomeMsg), Snackbar.LENGTH_LONG) : Snackbar.make(linearLayout, this.congrat_message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            snackbar.show();
        } catch (Exception e4) {
        }
        View lireQuranButton = findViewById(R.id.lireQuran);
        View werdButton = findViewById(R.id.werd);
        View haditButton = findViewById(R.id.hadit_today);
        View hisnButton = findViewById(R.id.hisn);
        View hisnEnglishButton = findViewById(R.id.hisn_english);
        View quranListeningButton = findViewById(R.id.quran_listening);

        this.show_ads = (Button) findViewById(R.id.show_ads);

        View qiblaButton = findViewById(R.id.qibladirec);
        View sebhahButton = findViewById(R.id.sebhah);
        View prayerButton = findViewById(R.id.prayerbtn);
        View adkarButton = findViewById(R.id.adkartil);
        View relative_offline = findViewById(R.id.relative_offline);
        View relative_online = findViewById(R.id.relative_online);

        TextView main_date = (TextView) findViewById(R.id.main_date);
        this.arabic_mode = (SwitchCompat) findViewById(R.id.arabic_mode);
        // The switch shows the stored preference before its listener is attached near the end of
        // onCreate, so this setChecked does not fire ArabicNamesSwitchListener.
        this.arabic_mode.setChecked(this.isArabicNames);
        try {
            // fontRegular stays null if the asset cannot be loaded. onexit applies it inside its
            // own try.
            this.fontRegular = Typeface.createFromAsset(getAssets(), "fonts/naskh.ttf");
        } catch (Exception e5) {
        }
        try {
            TextView onlineText = (TextView) findViewById(R.id.arabic_section);
            // Hides the arabic_section label when the default locale is any Arabic variant, such
            // as "ar" or "ar_EG".
            if (Locale.getDefault().toString().startsWith("ar")) {
                onlineText.setVisibility(View.GONE);
            }
        } catch (Exception e6) {
        }
        CardView card_online = (CardView) findViewById(R.id.card_online);
        String packageName = getApplicationContext().getPackageName();

        // Assumes the package name has the "com.allevia." prefix, as the asset check above also
        // does. Unknown flavours get the default grey card, and "rashidkesaey" hides the card.
        String qari = packageName.substring("com.allevia.".length());
        // The switch key is the package name without its "com.allevia." prefix.
        switch (qari) {
            case "menshawymoallem":
                card_online.setCardBackgroundColor(Color.rgb(178, 34, 34));
                break;
            case "dosary":
                card_online.setCardBackgroundColor(Color.rgb(50, 50, 50));
                break;
            case "hwarch":
                card_online.setCardBackgroundColor(Color.rgb(105, 105, 105));
                break;
            case "kattami":
                // Negative literals such as this one are packed ARGB ints, which
                // setCardBackgroundColor accepts directly, just like the Color.rgb results.
                card_online.setCardBackgroundColor(-8204078);
                break;
            case "mentajweed":
                card_online.setCardBackgroundColor(Color.rgb(47, 79, 79));
                break;
            case "rashidkesaey":
                card_online.setVisibility(View.GONE);
                break;
            case "abdulbasittartil":
                card_online.setCardBackgroundColor(Color.rgb(112, 128, 144));
                break;
            case "saud":
                card_online.setCardBackgroundColor(-10131816);
                break;
            case "ajamy":
                card_online.setCardBackgroundColor(Color.rgb(218, 165, 32));
                break;
            case "fares":
                card_online.setCardBackgroundColor(Color.rgb(85, 107, 47));
                break;
            case "maher":
                card_online.setCardBackgroundColor(Color.rgb(112, 128, 144));
                break;
            case "mashary":
                card_online.setCardBackgroundColor(-14607809);
                break;
            case "hossary":
                card_online.setCardBackgroundColor(-10131816);
                break;
            case "huzaifi":
                card_online.setCardBackgroundColor(-14607809);
                break;
            case "abdulrashid":
                card_online.setCardBackgroundColor(Color.rgb(0, 100, 0));
                break;
            default:
                card_online.setCardBackgroundColor(Color.rgb(105, 105, 105));
                break;
        }

        // In both branches below, the Gregorian day, English month name and year from the device
        // calendar form the second line of main_date.
        Calendar today = Calendar.getInstance();
        // The Gregorian line is always in English.
        int day = today.get(Calendar.DAY_OF_MONTH);
        Locale englishLocale = Locale.ENGLISH;
        String monthName = today.getDisplayName(Calendar.MONTH, Calendar.LONG, englishLocale);
        int year = today.get(Calendar.YEAR);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            StringBuilder sb = new StringBuilder();
            String[] dayNames = {"Ahad", "Ithnin", "Thulatha", "Arbaa", "Khams", "Jumuah", "Sabt"};
            String[] monthNames = {"Muharram", "Safar", "Rabi'ul Awwal", "Rabi'ul Akhir", "Jumadal Ula", "Jumadal Akhira", "Rajab", "Sha'ban", "Ramadan", "Shawwal", "Dhul Qa'ada", "Dhul Hijja"};
            Calendar hijriBase = Calendar.getInstance();
            hijriBase.setTimeInMillis(hijriBase.getTimeInMillis() + 0);
            // Julian day number of today, then the tabular Islamic date derived from it
            double date = hijriBase.get(Calendar.DAY_OF_MONTH);
            double month = hijriBase.get(Calendar.MONTH) + 1.0;
            double countedYear = hijriBase.get(Calendar.YEAR);
            // hijriMonth starts at 12, so a monthGuess of 13, which falls in the last days of a
            // year, keeps month 12.
            double hijriMonth = 12.0;
            // January and February count as months 13 and 14 of the previous year, which puts the
            // leap day at the end of the counted year. Example: 1 January 2000 becomes month 13 of
            // 1999.
            if (month < 3.0) {
                countedYear -= 1.0;
                month += 12.0;
            }
            // gregorianShift is the Gregorian correction floor(c/4) + 2 - c. For 1999, c = 19
            // gives 4 + 2 - 19 = -13. Years before 1583 get 0, and within 1582 only dates after 4
            // October get the fixed -10.
            double century = Math.floor(countedYear / 100.0);
            double gregorianShift = Math.floor(century / 4.0) + (2.0 - century);
            if (countedYear < 1583.0) {
                gregorianShift = 0.0;
            }
            if (countedYear == 1582.0) {
                if (month > 10.0) {
                    gregorianShift = -10.0;
                }
                if (month == 10.0) {
                    gregorianShift = date > 4.0 ? -10.0 : 0.0;
                }
            }
            // For 1 January 2000: floor(14 * 30.6001) = 428 and floor(6715 * 365.25) = 2452653.
            // Adding day 1, shift -13 and -1524 gives 2451545.
            double julianDay = Math.floor((month + 1.0) * 30.6001) + Math.floor((countedYear + 4716.0) * 365.25) + date + gregorianShift - 1524.0;
            double alpha;
            // Dates after JD 2299160 use the Gregorian century term alpha when converting back.
            // For 2451545, alphaBase = floor(584328.75 / 36524.25) = 15, so alpha = 15 + 1 - 3 =
            // 13.
            if (julianDay > 2299160.0) {
                double alphaBase = Math.floor((julianDay - 1867216.25) / 36524.25);
                alpha = alphaBase + 1.0 - Math.floor(alphaBase / 4.0);
            } else {
                alpha = 0.0;
            }
            // These steps convert julianDay back into a Gregorian day, month and year. Of the
            // results, only gregorianDay, gregorianMonth and gregorianYear go into dateParts, and
            // the displayed Gregorian line uses the Calendar values instead.
            double shiftedDay = alpha + julianDay + 1524.0;
            double yearTerm = Math.floor((shiftedDay - 122.1) / 365.25);
            double dayOfYearTerm = shiftedDay - Math.floor(365.25 * yearTerm);
            double monthTerm = Math.floor(dayOfYearTerm / 30.6001);
            double gregorianDay = dayOfYearTerm - Math.floor(30.6001 * monthTerm);
            double gregorianMonth = monthTerm - 1.0;
            if (monthTerm > 13.0) {
                yearTerm += 1.0;
                gregorianMonth = monthTerm - 13.0;
            }
            double gregorianYear = yearTerm - 4716.0;
            // Gives 1..7 with Sunday = 1; the double modulo keeps the result positive. For JD
            // 2451545 the result is 7, and dateParts[4] = 6 selects "Sabt".
            double weekDay = ((julianDay + 1.0) % 7.0 + 7.0) % 7.0 + 1.0;
            // Tabular arithmetic: the days since JD 1948084 are split into 30-year cycles of 10631
            // days, made of years of 354 11/30 days. For JD 2451545, 503461 days give cycle 47
            // with 3804 days left, yearInCycle 10 and so hijriYear 1420.
            double daysSinceEpoch = julianDay - 1948084.0;
            double cycle = Math.floor(daysSinceEpoch / 10631.0);
            double dayInCycle = daysSinceEpoch - 10631.0 * cycle;
            double yearInCycle = Math.floor((dayInCycle - 0.1335) / 354.3666666666667);
            double hijriDay = 30.0;
            double hijriYear = cycle * 30.0 + yearInCycle;
            // Continuing the example, dayInYear = 3804 - floor(3543.8) = 261, and monthGuess =
            // floor(289.5001 / 29.5) = 9.
            double dayInYear = dayInCycle - Math.floor(yearInCycle * 354.3666666666667 + 0.1335);
            double monthGuess = Math.floor((dayInYear + 28.5001) / 29.5);
            if (monthGuess != 13.0) {
                hijriMonth = monthGuess;
            }
            // dayInMonth counts from the start of hijriMonth. In the example it is 261 -
            // floor(236.5009) = 25, so with no adjustment the line shows day 25, and dateParts[6]
            // = 8 picks "Ramadan".
            double dayInMonth = dayInYear - Math.floor(29.5001 * hijriMonth - 29.0);
            double adjustment = PreferenceUtil.getdateAdjustment(this);
            // The user day adjustment is added after the month is found. Exactly 31 rolls into day
            // 1 of the next month. Exactly 0 steps back one month and leaves hijriDay at its
            // preset 30. Either may cross into the next or previous year. Other values are used as
            // they are.
            double adjustedDay = dayInMonth + adjustment;
            if (adjustedDay == 31.0) {
                hijriMonth += 1.0;
                hijriDay = 1.0;
                if (hijriMonth == 13.0) {
                    hijriMonth = 1.0;
                    hijriYear += 1.0;
                }
            } else if (adjustedDay == 0.0) {
                hijriMonth -= 1.0;
                if (hijriMonth == 0.0) {
                    hijriMonth = 12.0;
                    hijriYear -= 1.0;
                }
            } else {
                hijriDay = adjustedDay;
            }
            // Month and weekday are stored zero-based, so they index monthNames and dayNames
            // directly.
            double[] dateParts = {gregorianDay, gregorianMonth - 1.0, gregorianYear, julianDay - 1.0, weekDay - 1.0, hijriDay, hijriMonth - 1.0, hijriYear};
            sb.append(dayNames[(int) dateParts[4]] + ", " + ((int) dateParts[5]) + " " + monthNames[(int) dateParts[6]] + " " + ((int) dateParts[7]));
            sb.append("\n");
            sb.append(day).append(" ").append(monthName).append(" ").append(year);
            main_date.setText(sb.toString());
        } else {
            // From API 20 the date comes from UmmalquraCalendar for the current moment. Arabic
            // weekday and month names are used when the device language name contains "ar" or the
            // Arabic switch is on. English names are the fallback if the Arabic lookup throws.
            UmmalquraCalendar ummalquraCalendar = new UmmalquraCalendar();
            if (Locale.getDefault().getDisplayLanguage().toLowerCase().contains("ar") || this.isArabicNames) {
                try {
                    main_date.setText(ummalquraCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("ar")) + " " + ummalquraCalendar.get(Calendar.DAY_OF_MONTH) + " " + ummalquraCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("ar")) + " " + ummalquraCalendar.get(Calendar.YEAR) + "\n" + day + " " + monthName + " " + year);
                } catch (Exception e7) {
                    main_date.setText(ummalquraCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + " " + ummalquraCalendar.get(Calendar.DAY_OF_MONTH) + " " + ummalquraCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + ummalquraCalendar.get(Calendar.YEAR) + "\n" + day + " " + monthName + " " + year);
                }
            } else {
                main_date.setText(ummalquraCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, englishLocale) + " " + ummalquraCalendar.get(Calendar.DAY_OF_MONTH) + " " + ummalquraCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, englishLocale) + " " + ummalquraCalendar.get(Calendar.YEAR) + "\n" + day + " " + monthName + " " + year);
            }
        }
        relative_offline.setOnClickListener(new OfflineSectionOrNextClickListener(this, 0));
        // OnlineSectionClickListener receives the package-name suffix, the same value that chose
        // the card colour above.
        relative_online.setOnClickListener(new OnlineSectionClickListener(this, qari));
        quranListeningButton.setOnClickListener(new RecitersOrVolumeClickListener(this, 0));
        lireQuranButton.setOnClickListener(new ReadQuranOrPreviousClickListener(this, 0));
        werdButton.setOnClickListener(new WerdOrCloseClickListener(this, 0));
        haditButton.setOnClickListener(new HadithOrRepeatClickListener(this, 0));
        hisnButton.setOnClickListener(new HisnOrSleepTimerClickListener(this, 0));
        hisnEnglishButton.setOnClickListener(new OpenDuaGroupsClickListener(this));

        qiblaButton.setOnClickListener(new OpenCompassClickListener(this));
        sebhahButton.setOnClickListener(new OpenSubhaClickListener(this));

        prayerButton.setOnClickListener(new OpenPrayerTimesClickListener(this));

        adkarButton.setOnClickListener(new OpenRemindersClickListener(this));
        this.show_ads.setOnClickListener(new ShowAdClickListener(this));

        this.arabic_mode.setOnCheckedChangeListener(new ArabicNamesSwitchListener(this));
        String localeName;
        // From API 24 the first entry of the system locale list is used. Its string form, such as
        // "en_US", becomes the target parameter of the promotion request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeName = Resources.getSystem().getConfiguration().getLocales().get(0).toString();
        } else {
            localeName = Resources.getSystem().getConfiguration().locale.toString();
        }
        // Saved promotions are restored before the request starts, so JsonPromotionTask adds new
        // ids to them instead of replacing them.
        String savedPromos = this.sharedPreferences.getString("promoclasskey", "");
        if (!savedPromos.isEmpty()) {
            this.promoClassArrayList = new ArrayList<>(Arrays.asList(new Gson().fromJson(savedPromos, PromoClass[].class)));
        }
        new JsonPromotionTask().execute(new String[]{Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlRofvjlbHNvZnQuY29tSilqn.com:9162") + "/promotion/promo.php?username=YOUR_USERNAME&password=YOUR_PASSWORD&target=" + localeName});
        // Prayer and reminder scheduling are refreshed on every creation, using the stored athan
        // flag and reminder status flag.
        PrayerUtil.setupNextPrayer(this, PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PrayerUtil.PREF_ATHAN, false));
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.allevia.quarn.PREF_REMIND_STATUS", false)) {
            NotificationUtil.setupRepeatedNotifications(this, com.allevia.quran.common.PreferenceUtil.getRemindPref(this));
        }
        // The icon pack is fetched once. If its marker file already exists, only the flag is
        // stored. Without a storage folder or a connection nothing happens until a later launch.
        if (!this.icon_copied) {
            String onlinePath = null;
            // From Android 11 the icon folder sits inside the app-specific external directory. If
            // that lookup throws, the same call is tried through the application context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    onlinePath = getExternalFilesDir(null).toString() + "/quran_online/";
                } catch (Exception e8) {
                    onlinePath = getApplicationContext().getExternalFilesDir("") + "/quran_online/";
                }
            } else {
                // Before Android 11 the base is the per-installation "appLocation" preference,
                // which defaults to the external storage root. When storage is not mounted, SDPath
                // ends up null if the location equals that root, or if it lies under this
                // package's folder while no app-specific directory exists.
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String appLocation = getSharedPreferences("com.allevia.quran.per_installation", Context.MODE_PRIVATE).getString("appLocation", absolutePath);

                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (appLocation != null && !appLocation.equals(absolutePath)) {
                        if (appLocation.contains("com.allevia.hwarch") && getExternalFilesDir(null) == null) {
                            appLocation = null;
                        }
                    } else {
                        appLocation = null;
                    }
                }
                if (appLocation != null) {
                    String separator = File.separator;

                    // Example: "/storage/emulated/0" becomes "/storage/emulated/0/" before the
                    // fixed subfolder is appended.
                    if (!appLocation.endsWith(separator)) {
                        appLocation = appLocation + separator;
                    }
                    onlinePath = appLocation + "Muslim_Pro/quran_online/";
                }
            }
            this.SDPath = onlinePath;
            // The marker is zilaie/icon.jpg inside SDPath. If it is found, only the icon_copied
            // flag is saved and no download starts.
            if (new File(this.SDPath + "zilaie/icon.jpg").exists()) {
                savePreferences("icon_copied", true);
            } else if (this.SDPath != null && App.isConnected(this)) {
                // The download needs both a folder and a connection. The task reference lets
                // onDestroy cancel it.
                this.temp_DownloadTask_icon = new DownloadTask_icon(this.SDPath).execute(new Void[0]);
            }
        }
        // The privacy options form is considered only when the stored IAB TCF vendor consent
        // string is exactly "0" and app_opened is even. Example: app_opened 4 with "0" reaches the
        // check below, while 5 returns here.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("IABTCF_VendorConsents", "").equals("0") || this.app_opened % 2 != 0) {
            return;
        }
        // The form is shown only when UMP reports the privacy options entry point as required.
        if (this.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            UserMessagingPlatform.showPrivacyOptionsForm(this, PrivacyOptionsDismissListener.INSTANCE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption makes the download loop stop at its next isCancelled check
        // and return null. AsyncTask then calls onCancelled rather than onPostExecute, so no
        // extraction runs.
        if (this.temp_DownloadTask_icon != null) {
            this.temp_DownloadTask_icon.cancel(true);
            this.temp_DownloadTask_icon = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array comes from an interrupted request and shows nothing. Any result
        // but PERMISSION_GRANTED means denied.
        if (requestCode == 125 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.rejected_permissions), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses what happens on exit from the incremented exit_counter modulo 4. 2 offers rating
     * until rate_pressed is set; 3 offers sharing while the counter is below 25; 1 offers contact
     * until contact_pressed is set and while the counter is below 15; 0 shows a promotion when
     * use_ads_at_exit is set. Any case whose conditions fail finishes the activity. Example:
     * counters 1 to 4 give contact, rate, share and promotion; 26 with rate_pressed set just
     * finishes.
     */
    public final void onexit() {
        // The counter is committed before any dialog or System.exit, so the next exit continues
        // the cycle.
        savePreferences("exit_counter", Integer.valueOf(++this.exit_counter));
        int choice = this.exit_counter % 4;
        if (choice == 2 && !this.rate_pressed) {
            try {
                // The dialog is built once per activity instance and reused by later exits. Each
                // call resets only its texts, fonts and listeners.
                if (this.dialog == null) {
                    this.dialog = new Dialog(this);
                    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.dialog.setContentView(R.layout.rate_dialog);
                    this.dialog.setCancelable(true);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainactivity);
                    // The dialog is 80% of the main layout's width and 40% of its height. Example:
                    // a 1080 x 2000 layout gives 864 x 800.
                    this.dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8d), (int) (mainLayout.getHeight() * 0.4d));
                    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView messageText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView titleText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                titleText.setText(getString(R.string.rate));
                messageText.setText(getString(R.string.rating));
                Button confirmButton = (Button) this.dialog.getWindow().findViewById(R.id.confirm);
                Button cancelButton = (Button) this.dialog.getWindow().findViewById(R.id.cancel);
                try {
                    titleText.setTypeface(this.fontRegular);
                    confirmButton.setTypeface(this.fontRegular);
                    cancelButton.setTypeface(this.fontRegular);
                } catch (Exception e) {
                }
                confirmButton.setText(getString(R.string.rate));
                cancelButton.setText(getString(R.string.exit));
                confirmButton.setOnClickListener(new RateOrRetryClickListener(this, 1));
                cancelButton.setOnClickListener(new RetryOrDismissClickListener(this, 1));
                // Cancelling the dialog goes to ExitAppOnCancelListener, while the buttons use the
                // shared listener classes created with this activity and 1.
                this.dialog.setOnCancelListener(ExitAppOnCancelListener.INSTANCE);
                this.dialog.show();
                return;
            } catch (Exception e2) {
                // If the rating dialog cannot be built or shown, the process ends through
                // System.exit.
                System.exit(0);
                return;
            }
        } else if (choice == 3 && this.exit_counter < 25) {
            try {
                if (this.dialog == null) {
                    this.dialog = new Dialog(this);
                    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.dialog.setContentView(R.layout.exit_dialog);

                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainactivity);
                    this.dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8d), (int) (mainLayout.getHeight() * 0.4d));
                    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView messageText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView titleText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                titleText.setText(getString(R.string.App_Sharing));
                messageText.setText(getString(R.string.shaing));
                Button confirmButton = (Button) this.dialog.getWindow().findViewById(R.id.confirm);
                Button cancelButton = (Button) this.dialog.getWindow().findViewById(R.id.cancel);
                try {
                    titleText.setTypeface(this.fontRegular);
                    confirmButton.setTypeface(this.fontRegular);
                    cancelButton.setTypeface(this.fontRegular);
                } catch (Exception e3) {
                }
                confirmButton.setText(getString(R.string.App_Sharing));
                cancelButton.setText(getString(R.string.exit));
                confirmButton.setOnClickListener(new ShareConfirmClickListener(this, 1));
                cancelButton.setOnClickListener(new RetryOrDismissClickListener(this, 1));
                this.dialog.setOnCancelListener(ExitAppOnCancelListener.INSTANCE);
                this.dialog.show();
                return;
            } catch (Exception e4) {
                // If the sharing dialog fails, the activity finishes instead of the process
                // ending.
                finish();
                return;
            }
        } else if (choice == 1 && !this.contact_pressed && this.exit_counter < 15) {
            try {
                if (this.dialog == null) {
                    this.dialog = new Dialog(this);
                    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.dialog.setContentView(R.layout.exit_dialog);
                    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainactivity);
                    this.dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8d), (int) (mainLayout.getHeight() * 0.4d));
                    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                TextView messageText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogMessage);
                TextView titleText = (TextView) this.dialog.getWindow().findViewById(R.id.exit_dialogTitle);
                titleText.setText(getString(R.string.contact));
                messageText.setText(getString(R.string.contacting));
                Button confirmButton = (Button) this.dialog.getWindow().findViewById(R.id.confirm);
                Button cancelButton = (Button) this.dialog.getWindow().findViewById(R.id.cancel);
                try {
                    titleText.setTypeface(this.fontRegular);
                    confirmButton.setTypeface(this.fontRegular);
                    cancelButton.setTypeface(this.fontRegular);
                } catch (Exception e5) {
                }
                confirmButton.setText(getString(R.string.send_email));
                cancelButton.setText(getString(R.string.exit));
                confirmButton.setOnClickListener(new ContactConfirmClickListener(this, 1));
                cancelButton.setOnClickListener(new RetryOrDismissClickListener(this, 1));
                this.dialog.setOnCancelListener(ExitAppOnCancelListener.INSTANCE);
                this.dialog.show();
                return;
            } catch (Exception e6) {
                // As in the rating case, a failure here ends the process.
                System.exit(0);
                return;
            }
        } else if (choice != 0 || !this.use_ads_at_exit) {
            finish();
            return;
        } else {
            // A null or empty promotion list finishes at once.
            if (this.promoClassArrayList == null || this.promoClassArrayList.size() <= 0) {
                finish();
                return;
            }
            PromoClass promoClass = this.promoClassArrayList.get(0);
            Iterator<PromoClass> it = this.promoClassArrayList.iterator();
            String picturePath = "";
            String promoDescription = "";
            String promoPackage = "";
            int promoIndex = -1;
            // The first entry not marked Installed is chosen, and its show count Installed_couns
            // is raised. Its picture is expected at files/promo/<PromoID>.png, which is where
            // JsonPromotionTask saves it.
            while (it.hasNext()) {
                PromoClass next = it.next();
                if (!next.Installed) {
                    promoDescription = next.PromoDescription;
                    promoPackage = next.Package;
                    picturePath = getFilesDir().getAbsolutePath() + "/promo/" + next.PromoID + ".png";
                    promoIndex = this.promoClassArrayList.indexOf(next);
                    next.Installed_couns++;
                    promoClass = next;
                    break;
                }
            }
            // promoIndex stays -1 when every entry is marked Installed.
            if (promoIndex == -1 || promoClass.Installed) {
                finish();
                return;
            }
            try {
                // The updated entry is written back and the whole list saved. Saving also sorts
                // the list with PromoShowCountComparator, so the first candidate at the next exit
                // may change.
                this.promoClassArrayList.set(promoIndex, promoClass);
                save_array_list_in_preference(this.promoClassArrayList);
                if (this.dialog == null) {
                    this.dialog = new Dialog(this);
                    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.dialog.setContentView(R.layout.dialog_promotion);
                    this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    this.dialog.setCancelable(true);
                }
                File file = new File(picturePath);
                // A promotion whose picture has not been downloaded is not shown; the activity
                // finishes instead.
                if (!file.exists()) {
                    this.dialog.dismiss();
                    finish();
                    return;
                }
                ((AppCompatImageView) this.dialog.findViewById(R.id.promo_picture)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                ((TextView) this.dialog.findViewById(R.id.text_promo_dialog)).setText(promoDescription);
                // bt_exit uses PromoExitClickListener, while the install button and the picture
                // both open PromoInstallClickListener for the chosen promotion.
                this.dialog.findViewById(R.id.bt_exit).setOnClickListener(new PromoExitClickListener(this));
                this.dialog.findViewById(R.id.bt_install).setOnClickListener(new PromoInstallClickListener(this, promoClass, promoPackage));
                this.dialog.findViewById(R.id.promo_picture).setOnClickListener(new PromoInstallClickListener(this, promoClass, promoPackage));
                this.dialog.setOnCancelListener(ExitAppOnCancelListener.INSTANCE);
                this.dialog.show();
                return;
            } catch (Exception e7) {
                // Any failure while saving or showing the promotion ends the process.
                System.exit(0);
                return;
            }
        }
    }

    /**
     * Holds the zip path and target folder for icon extraction. The constructor makes sure the
     * target folder exists.
     */
    public static final class DecompressFast_icons {
        public final String _zipFile;
        public final String _location;

        public DecompressFast_icons(String zipFile, String location) {
            this._zipFile = zipFile;
            this._location = location;
            _dirChecker("");
        }

        /**
         * Creates _location + dir and any missing parents. dir is appended without a separator, so
         * _location must end with one. Example: "/x/quran_online/" and "zilaie/" give
         * "/x/quran_online/zilaie/". An existing directory is left as it is.
         */
        public final void _dirChecker(String dir) {
            File f = new File(_location + dir);
            if (f.isDirectory()) {
                return;
            }
            f.mkdirs();
        }
    }

    /**
     * Downloads the icon archive to SDPath/temp_icons.zip on a background thread. On the main
     * thread it then renames the file to all_icons.zip, unpacks it into SDPath and deletes the
     * archive. finished records whether one source was read completely.
     */
    public final class DownloadTask_icon extends AsyncTask {
        public boolean finished = false;
        /**
         * Tried first; the second source is built from a decoded base inside doInBackground.
         */
        public String link_url = "https://drive.usercontent.google.com/download?id=FILE_ID&export=download&authuser=0";
        public String SDPath;

        public DownloadTask_icon(String SDPath) {
            this.SDPath = SDPath;
        }

        /**
         * Removes a leftover file; a missing file is ignored.
         */
        public final void delete_file_if_needed(String path) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // Creates SDPath when needed, so the FileOutputStream below can open.
            File directory = new File(this.SDPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(this.link_url);
                URLConnection openConnection = url.openConnection();
                openConnection.connect();
                // getContentLength returns -1 when the server sends no length, and the checks
                // below then skip progress reporting.
                int contentLength = openConnection.getContentLength();
                // openStream opens a second connection to the same URL for reading the body.
                inputStream = new BufferedInputStream(url.openStream());
                // The old temp archive and final archive are removed first, so a stale file is
                // never renamed or unpacked.
                delete_file_if_needed(this.SDPath + "/temp_icons.zip");
                delete_file_if_needed(this.SDPath + "/all_icons.zip");
                outputStream = new FileOutputStream(this.SDPath + "/temp_icons.zip");
                byte[] buffer = new byte[4096];
                long total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    // Cancellation is checked after each read. The method then returns null and
                    // leaves a partial temp file behind.
                    if (isCancelled()) {
                        inputStream.close();
                        return null;
                    }
                    total += (long) read;
                    // The percentage uses long arithmetic, so total * 100 cannot overflow on large
                    // files. Example: 512000 of 1024000 bytes gives 50.
                    if (contentLength > 0) {
                        publishProgress(new Integer[]{(int) ((total * 100) / ((long) contentLength))});
                    }
                    outputStream.write(buffer, 0, read);
                }
                this.finished = true;
            } catch (Exception primaryError) {
                // The first link failed: fetch the archive from the second source
                try {
                    URL fallbackUrl = new URL(Base64TextDecoder.coco("http://qurananowo.aHR0cHM6Ly9nYWlSskxflbHNvZnQuY29tL011c2xpbV9wcm8vWlcyb.com:9268") + "reciters/reciters.zip");
                    URLConnection fallbackConnection = fallbackUrl.openConnection();
                    fallbackConnection.connect();
                    int fallbackLength = fallbackConnection.getContentLength();
                    inputStream = new BufferedInputStream(fallbackUrl.openStream());
                    // The fallback deletes the files again, which discards anything the first
                    // attempt wrote.
                    delete_file_if_needed(this.SDPath + "/temp_icons.zip");
                    delete_file_if_needed(this.SDPath + "/all_icons.zip");
                    outputStream = new FileOutputStream(this.SDPath + "/temp_icons.zip");
                    byte[] buffer = new byte[4096];
                    long total = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        if (isCancelled()) {
                            inputStream.close();
                            return null;
                        }
                        total += (long) read;
                        if (fallbackLength > 0) {
                            publishProgress(new Integer[]{(int) ((total * 100) / ((long) fallbackLength))});
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    this.finished = true;
                } catch (Exception fallbackError) {
                    // If the fallback fails too, finished becomes false and onPostExecute does
                    // nothing.
                    this.finished = false;
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException closeError) {
                        this.finished = false;
                    }
                }
            } finally {
                // This finally runs on both paths. An error while closing marks the download as
                // not finished.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    this.finished = false;
                }
            }
            // finished is set once one of the sources was read to its end and the streams closed
            // without error. onPostExecute only extracts when it is true.
            return this.finished;
        }

        @Override
        public final void onPostExecute(Object result) {
            // result is a Boolean here, because a cancelled task returns null but does not reach
            // onPostExecute.
            if ((Boolean) result) {
                File tempFile = new File(this.SDPath + "temp_icons.zip");
                File zipFile = new File(this.SDPath + "all_icons.zip");
                // Extraction runs only if the rename succeeds. Otherwise temp_icons.zip stays
                // until the next download deletes it.
                if (tempFile.renameTo(zipFile)) {
                    String zipPath = this.SDPath + "all_icons.zip";
                    DecompressFast_icons decompressor = new DecompressFast_icons(zipPath, this.SDPath);
                    try {
                        FileInputStream fileInputStream = new FileInputStream(zipPath);
                        ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
                        while (true) {
                            ZipEntry nextEntry = zipInputStream.getNextEntry();
                            if (nextEntry == null) {
                                break;
                            }
                            // Each entry name is resolved against _location and rejected if its
                            // canonical path leaves that folder. The throw is caught below, which
                            // ends extraction and keeps the zip.
                            String canonicalPath = new File(decompressor._location, nextEntry.getName()).getCanonicalPath();
                            if (!canonicalPath.startsWith(decompressor._location)) {
                                throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", canonicalPath));
                            }
                            // Directory entries only create folders; file entries are copied
                            // through a 1 KB buffer into _location plus the entry name.
                            if (nextEntry.isDirectory()) {
                                decompressor._dirChecker(nextEntry.getName());
                                continue;
                            }
                            FileOutputStream fileOutputStream = new FileOutputStream(decompressor._location + nextEntry.getName());
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = zipInputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                bufferedOutputStream.write(buffer, 0, read);
                            }
                            bufferedOutputStream.close();
                            zipInputStream.closeEntry();
                            fileOutputStream.close();
                        }
                        zipInputStream.close();
                        // The archive is deleted only after every entry has been written. Any
                        // error stops extraction silently and keeps the archive.
                        new File(decompressor._zipFile).delete();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public final void onProgressUpdate(Object[] values) {
            // Progress is not shown
        }
    }

    /**
     * Sends one GET to the URL given to execute, to report a rejected ad unit id. Opening the
     * input stream sends the request; the response is not read and every error is ignored.
     */
    public final class JsonTask_asset_problem extends AsyncTask {
        public JsonTask_asset_problem() {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String[] urls = (String[]) params;
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.getInputStream();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches the promotion list as text from the URL given to execute. On the main thread it then
     * adds unseen promotions to promoClassArrayList and queues their pictures.
     */
    public final class JsonPromotionTask extends AsyncTask {
        public JsonPromotionTask() {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String[] urls = (String[]) params;
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Only a 30 s read timeout is set. The body is collected whole and decoded as
                // UTF-8, any error yields null, and the connection is disconnected in every case.
                httpURLConnection.setReadTimeout(30000);

                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                return byteArrayOutputStream.toString("UTF-8");
            } catch (Exception e) {
                return null;
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }

        @Override
        public final void onPostExecute(Object response) {
            String result = (String) response;
            super.onPostExecute(result);
            // A null or empty response leaves the list and the saved preference untouched.
            if (result != null) {
                try {
                    if (!result.isEmpty()) {
                        Date time = Calendar.getInstance().getTime();
                        System.out.println("Current time => " + time);
                        new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(time);
                        String promoDir = MainActivity.this.getFilesDir().getAbsolutePath() + "/promo/";
                        if (MainActivity.this.promoClassArrayList == null) {
                            MainActivity.this.promoClassArrayList = new ArrayList<>();
                        }
                        // Each line holds comma-separated fields: promotion id, package, picture
                        // URL and description. A line with fewer than four fields throws; the
                        // catch below swallows it, which skips the later lines and the save.
                        for (String line : result.split(System.getProperty("line.separator"))) {
                            ArrayList<String> fields = new ArrayList<>(Arrays.asList(line.split(",")));
                            // An id that would resolve outside the promo folder, such as "../a",
                            // skips its line.
                            if (!isInsideFolder(promoDir, promoDir + fields.get(0) + ".png")) {
                                continue;
                            }
                            // New ids are appended, and their pictures queued through
                            // downloadpromopict. Ids already present are left untouched, so their
                            // Installed flag and counts survive. The empty-list branch does the
                            // same as the not-found branch.
                            if (MainActivity.this.promoClassArrayList.size() == 0) {
                                ArrayList<PromoClass> promoList = MainActivity.this.promoClassArrayList;
                                String promoId = fields.get(0);
                                String promoPackage = fields.get(1);
                                String promoDescription = fields.get(3);
                                promoList.add(new PromoClass(promoId, promoPackage, promoDescription));
                                MainActivity.this.downloadpromopict(fields.get(2), promoDir + fields.get(0) + ".png", promoDir);
                            } else {
                                boolean found = false;
                                for (PromoClass promoClass : MainActivity.this.promoClassArrayList) {
                                    if (fields.get(0).equals(promoClass.PromoID)) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    ArrayList<PromoClass> promoList = MainActivity.this.promoClassArrayList;
                                    String promoId = fields.get(0);
                                    String promoPackage = fields.get(1);
                                    String promoDescription = fields.get(3);
                                    promoList.add(new PromoClass(promoId, promoPackage, promoDescription));
                                    MainActivity.this.downloadpromopict(fields.get(2), promoDir + fields.get(0) + ".png", promoDir);
                                }
                            }
                        }
                        // The merged list is sorted and saved under "promoclasskey", which
                        // onCreate reads on the next launch.
                        MainActivity.this.save_array_list_in_preference(MainActivity.this.promoClassArrayList);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Opens a chooser to share plain text built from the welcome, share and reciter strings, the
     * app name and the Play Store page for this package.
     */
    public final void onshare1() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String body = getString(R.string.WelcomeMsg) + "\n" + getString(R.string.ShareMsg1) + " " + getString(R.string.qary) + "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, body);
        this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.txtShare)));
    }

    /**
     * Opens this app's store page through a market: URI, with flags that keep the store out of
     * this activity's history and, from API 21, open it as a separate document. If no app handles
     * that URI, the same page opens as a web URL.
     */
    public final void ratee() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public final void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.apply();
    }

    /**
     * Sorts the given list in place with PromoShowCountComparator before writing it as JSON, so
     * the caller's list, usually promoClassArrayList, is reordered too. apply writes in the
     * background.
     */
    public final void save_array_list_in_preference(ArrayList<PromoClass> arraylistof_app) {
        Collections.sort(arraylistof_app, new PromoShowCountComparator());
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String json = new Gson().toJson(arraylistof_app);
        prefsEditor.putString("promoclasskey", json);
        prefsEditor.apply();
    }

    /**
     * Overwrites the locale and layout direction in the context's Resources configuration, so
     * choosing Arabic also switches layouts to right-to-left.
     */
    public final void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * commit writes synchronously, so a value such as exit_counter is stored before onexit may end
     * the process with System.exit.
     */
    public final void savePreferences(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
