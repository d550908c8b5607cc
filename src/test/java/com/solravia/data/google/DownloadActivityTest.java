/*
 * Runs DownloadActivity in its two cases. In the first, a local TestServer serves a splash image,
 * and the image URL and the splash delay come from preferences written before setup. The test
 * waits for the image view's scale type to become FIT_XY, then advances the clock by the delay to
 * see Activity_offline started. In the second, the download service is built and bound by hand and
 * handed the start intent the activity sent. The test then checks the refused state, the hidden
 * version title, the absent file and the single store link.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.Activity_offline;
import com.allevia.quran.ExpansionFileForTests;
import com.allevia.quran.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The splash: with the sound file it opens the offline list; without it the licence refuses. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Test
    public void withTheSoundFileShowsTheRemoteSplashImageThenOpensTheOfflineList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The expansion file is made before setup, where the activity chooses which path to take.
        ExpansionFileForTests.make(app, false);
        try (TestServer server = new TestServer()) {
            // The app's own home drawable gives the server a real PNG to serve.
            server.files.put("/congrat.png", Files.readAllBytes(Paths.get("src/main/res/drawable/home.png")));
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("splash_congrat_url", server.url("/congrat.png")).putInt("splash_timer", 500).commit();
            DownloadActivity splash = Robolectric.buildActivity(DownloadActivity.class).setup().get();
            assertEquals(" V1.8", ((TextView) splash.findViewById(R.id.help_version_title)).getText().toString());
            ImageView image = splash.findViewById(R.id.image_v);
            TestServer.waitUntil(() -> image.getScaleType() == ImageView.ScaleType.FIT_XY);
        }
        // 500 ms matches splash_timer above. The server is already closed, so only the timer is
        // left to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Activity_offline.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutItTheDownloadIsRefusedUnlicensedAndPointsToTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the file's path is taken here, so that the test can later check the refused
        // download left nothing there.
        File sound = ExpansionFileForTests.obb(app);
        ExpansionDownloadService downloader = Robolectric.buildService(ExpansionDownloadService.class).create().get();
        // Wires binding to this built instance, so the activity's bindService reaches it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExpansionDownloadService.class), downloader.onBind(null));
        DownloadActivity splash = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ExpansionDownloadService.class.getName(), start.getComponent().getClassName());
        // Robolectric records started services without running them, so the start intent is handed
        // to the service by hand.
        downloader.onStartCommand(start, 0, 1);
        ShadowLooper.idleMainLooper();

        assertEquals(15, splash.mState);
        TextView status = splash.findViewById(R.id.statusText);
        assertEquals(splash.getString(R.string.install_from_market), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.help_version_title).getVisibility());
        assertFalse(sound.exists());

        status.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        // Tapping the status opens the app's store listing, and the next line checks that nothing
        // else was started.
        assertEquals("market://details?id=com.allevia.hwarch", store.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
