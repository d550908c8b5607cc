package com.allevia.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.common.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** prayerservice as the prayer alarm starts it. */
@RunWith(RobolectricTestRunner.class)
public class AthanServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void mediaFiles() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowSettings.setCanDrawOverlays(true);
    }

    prayerservice start(int prayerIndex) {
        Intent intent = new Intent(app, prayerservice.class)
                .putExtra("message", "It is time for Fajr prayer").putExtra("prayerIndex", prayerIndex);
        prayerservice service = Robolectric.buildService(prayerservice.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    List<android.view.View> bubbles() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void bubbleShowsTheMessageAndItsTapStopsTheAthan() {
        prayerservice service = start(1);
        assertEquals(1, service.pryerindex);
        assertTrue(service.isPlaying());
        assertTrue(bubbles().contains(service.floatingFaceBubble));
        TextView message = service.floatingFaceBubble.findViewById(R.id.tv_message);
        assertEquals("It is time for Fajr prayer", message.getText().toString());

        service.floatingFaceBubble.performClick();
        assertFalse(bubbles().contains(service.floatingFaceBubble));
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void silentModeRules() {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prayerservice quiet = start(3);
        assertNull(quiet.mediaPlayer);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(1500, shadowOf(vibrator).getMilliseconds());
        assertTrue(bubbles().contains(quiet.floatingFaceBubble));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertTrue(shadowOf(quiet).isStoppedBySelf());

        PreferenceUtil.getEditor(app).putBoolean("com.allevia.quarn.PREF_ATHAN_SILENT", true).commit();
        prayerservice loud = start(3);
        assertNotNull(loud.mediaPlayer);
        assertTrue(loud.isPlaying());

        // In a call nothing plays, whatever the ringer; the bubble still shows.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        prayerservice inCall = start(3);
        assertNull(inCall.mediaPlayer);
        assertTrue(bubbles().contains(inCall.floatingFaceBubble));
    }
}
