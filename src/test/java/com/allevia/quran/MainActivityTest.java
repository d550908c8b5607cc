/*
 * Robolectric tests of MainActivity's home screen and of two background helpers. start() builds
 * the activity and empties its queue of started activities; opened() then takes the next started
 * activity and returns its class name. The UI tests click views and check those names. The other
 * two tests run against a TestServer: App.JsonTask downloading remote settings into shared
 * preferences, and DownloadManager working through its queue. TestServer.waitUntil idles the main
 * looper while it polls, so results posted there from background threads are delivered.
 */
package com.allevia.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.compass.CompassActivity;
import com.allevia.quran.downloadManager.DownloadItem;
import com.allevia.quran.downloadManager.DownloadManager;
import com.allevia.quran.downloadManager.DownloadManagerListener;
import com.allevia.quran.hisn_muslim.HisnMuslemActivity;
import com.allevia.quran.hisnul_muslim_english.DuaGroupActivity;
import com.allevia.quran.lestining.RecitersTabsActivity;
import com.allevia.quran.prayer.PrayerActivity;
import com.allevia.quran.reading.activity.IndexTabs;
import com.allevia.quran.reading.activity.QuranRewayaOption;
import com.allevia.quran.reminders.ReminderActivity;
import com.allevia.quran.sebhah.Subha;
import com.allevia.quran.werd.MyAzkaarListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        // setup() runs the whole creation sequence up to resume, so the views are ready for
        // clicks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The notification permission request is not a screen of the app.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    /**
     * Each call takes one intent from the queue, so calls must match the clicks in order; if
     * nothing was started, the test fails with "nothing was started".
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void remoteSettingsLandInPreferences() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The assertions read the default preferences, so the App field is set to that same object
        // before the task runs.
        app.sharedPreferences = prefs;
        try (TestServer server = new TestServer()) {
            // Each line is "index,value". The content starts with a byte-order mark and the index
            // 2 value has a leading space, and the assertions expect both to be tolerated, for
            // example " 4000" read as splash_timer 4000.
            server.files.put("/settings.txt", ("\uFEFF0,false\n1,http://127.0.0.1/congrat.png\n2, 4000\n3,Eid Mubarak\n"
                    + "4,30000\n5,true\n6,true\n7,true\n").getBytes(StandardCharsets.UTF_8));
            app.new JsonTask().execute(server.url("/settings.txt"));
            // Waiting on use_multiple_ads, the key of the last line, assumes the lines are stored
            // in file order.
            TestServer.waitUntil(() -> prefs.contains("use_multiple_ads"));
        }
        assertFalse(prefs.getBoolean("use_splash_congrat", true));
        assertEquals("http://127.0.0.1/congrat.png", prefs.getString("splash_congrat_url", ""));
        assertEquals(4000, prefs.getInt("splash_timer", 0));
        assertEquals("Eid Mubarak", prefs.getString("congrat_message", ""));
        assertEquals(30000, prefs.getInt("ads_timer", 0));
        assertTrue(prefs.getBoolean("user_banner_ad", false));
        assertTrue(prefs.getBoolean("use_ads_at_exit", false));
        assertTrue(prefs.getBoolean("use_multiple_ads", false));
    }

    @Test
    public void sectionButtonsOpenTheirScreens() {
        MainActivity activity = start();
        // Each row pairs a view id with the activity class its click must start; the Object[][]
        // needs the casts in the loop.
        Object[][] sections = {
                {R.id.lireQuran, QuranRewayaOption.class},
                {R.id.werd, MyAzkaarListActivity.class},
                {R.id.hadit_today, HadithToday.class},
                {R.id.hisn, HisnMuslemActivity.class},
                {R.id.hisn_english, DuaGroupActivity.class},
                {R.id.quran_listening, RecitersTabsActivity.class},
                {R.id.qibladirec, CompassActivity.class},
                {R.id.sebhah, Subha.class},
                {R.id.prayerbtn, PrayerActivity.class},
                {R.id.adkartil, ReminderActivity.class},
                {R.id.relative_offline, Activity_offline.class},
        };
        // Every click must start exactly one activity, because opened() takes one intent per row
        // and a leftover would shift every later check.
        for (Object[] section : sections) {
            activity.findViewById((Integer) section[0]).performClick();
            assertEquals(((Class<?>) section[1]).getName(), opened(activity));
        }
        // Once a mushaf style is chosen, Read opens the index.
        com.allevia.quran.reading.activity.PreferenceUtil.getEditor(activity).putInt("com.allevia.quran.PREF_PAGE_THEME", 2).commit();
        activity.findViewById(R.id.lireQuran).performClick();
        assertEquals(IndexTabs.class.getName(), opened(activity));
    }

    @Test
    public void onlineCardCautionsThenOpensTheReciterSuras() {
        MainActivity activity = start();
        activity.findViewById(R.id.relative_online).performClick();
        // The caution dialog is expected to be the most recent dialog shown, an appcompat
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted, which includes the startActivity checked below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranSuraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("husr_warsh", next.getStringExtra("RecitesServer"));
        // "Continue, don't ask again" is remembered: the next tap goes straight on.
        activity.findViewById(R.id.relative_online).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes away the activity that the negative button started, so opened() below sees only
        // the third tap's.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.relative_online).performClick();
        // No dialog button is pressed for this tap, so an activity being started shows that no
        // caution was asked for.
        assertEquals(QuranSuraActivity.class.getName(), opened(activity));
    }

    @Test
    public void arabicSwitchStoresItAndRestartsInArabic() {
        MainActivity activity = start();
        ((SwitchCompat) activity.findViewById(R.id.arabic_mode)).setChecked(true);
        assertTrue(com.allevia.quran.reading.activity.PreferenceUtil.getArabicPref(activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building from the restart intent checks that a new instance applies the Arabic locale
        // and shows the switch as on.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ar", again.getResources().getConfiguration().locale.getLanguage());
        assertTrue(((SwitchCompat) again.findViewById(R.id.arabic_mode)).isChecked());
    }

    @Test
    public void adButtonAppearsWhenAnInterstitialIsLoadedAndShowsIt() {
        MainActivity activity = start();
        // Idling lets the interstitial's load callback run before mInterstial is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mInterstial);
        assertEquals(View.VISIBLE, activity.show_ads.getVisibility());
        activity.show_ads.performClick();
        // Advancing the clock by one second runs tasks the click delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals(View.GONE, activity.show_ads.getVisibility());
        // The shown ad is dropped at once, so it is never shown twice.
        assertEquals(null, activity.mInterstial);
    }

    @Test
    public void downloadQueueFetchesOneItemAtATimeAndTellsListeners() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "queue");
        List<String> finished = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        // The queue, the listeners and the running flag are fields read and set directly, so the
        // test drives the manager without any UI.
        DownloadManager manager = new DownloadManager();
        manager.listeners.add(new DownloadManagerListener() {
            @Override
            public void onProgressUpdate(int percent, String name) {
                progress.add(percent);
            }

            @Override
            public void onDownloadFinish(boolean success, String name, boolean isFinished) {
                finished.add(name + ":" + success + ":" + isFinished);
            }
        });
        try (TestServer server = new TestServer()) {
            // The first body is 40000 zero bytes, checked at the end by the file's length;
            // "/missing.mp3" is never put, so the server answers it with 404.
            server.files.put("/001.mp3", new byte[40000]);
            server.files.put("/002.mp3", "second".getBytes(StandardCharsets.UTF_8));
            manager.downloadQueue.add(new DownloadItem(server.url("/001.mp3"), folder + "/001.mp3", "Al-Fatiha"));
            manager.downloadQueue.add(new DownloadItem(server.url("/missing.mp3"), folder + "/missing.mp3", "Al-Baqara"));
            manager.downloadQueue.add(new DownloadItem(server.url("/002.mp3"), folder + "/002.mp3", "Al-Imran"));
            manager.startDownloading();
            // running must already be true when startDownloading() returns.
            assertTrue(manager.running);
            // Three callbacks are expected, one per item, the failed one included.
            TestServer.waitUntil(() -> finished.size() == 3);
            // A peak of 1 shows that the items were fetched one after another, never side by side.
            assertEquals(1, server.mostAtOnce.get());
        }
        // isFinished is true only on the last item, and the 404 in the middle does not stop the
        // queue.
        assertEquals(List.of("Al-Fatiha:true:false", "Al-Baqara:false:false", "Al-Imran:true:true"), finished);
        assertFalse(manager.running);
        // The last progress report for the queue must be exactly 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(40000, new File(folder, "001.mp3").length());
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(folder, "002.mp3").toPath()));
        // A failed download must leave no file, not even an empty one, at its path.
        assertFalse(new File(folder, "missing.mp3").exists());
    }
}
