/*
 * Starts prayerservice the way the prayer alarm does, with message and prayerIndex extras. It
 * checks the floating bubble the service adds through the WindowManager, athan playback through
 * its MediaPlayer, audio focus handling and the silent, in-call and no-overlay rules. Before each
 * test every media source is given a 3000 ms length and the overlay permission is granted, so
 * start() only has to build, create, deliver one start command and idle. bubbles() reads the views
 * the shadow window manager currently holds, and touch() feeds raw motion events to the bubble.
 */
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
import android.view.MotionEvent;
import android.view.View;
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
        // ShadowMediaPlayer needs MediaInfo for a data source before it can prepare it. This gives
        // every source a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Lets the bubble be added. silentModeRules revokes it at the end to check what happens
        // without it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    prayerservice start(int prayerIndex) {
        Intent intent = new Intent(app, prayerservice.class)
                .putExtra("message", "It is time for Fajr prayer").putExtra("prayerIndex", prayerIndex);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        prayerservice service = Robolectric.buildService(prayerservice.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    List<android.view.View> bubbles() {
        // The shadow of the window manager records every view added and not yet removed.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The finger stays on the bubble (at 10,10 in it) while the bubble follows it on screen. */
    void touch(View bubble, int action, float rawX, float rawY) {
        // The raw coordinates are the screen position given to obtain(). setLocation then sets the
        // view-relative point to 10,10, so the finger stays at the same spot on the bubble while
        // the bubble moves.
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        event.setLocation(10, 10);
        bubble.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bubbleShowsTheMessageMovesByDragAndItsTapStopsTheAthan() {
        prayerservice service = start(1);
        assertEquals(1, service.prayerIndex);
        assertTrue(service.isPlaying());
        assertTrue(bubbles().contains(service.floatingFaceBubble));
        TextView message = service.floatingFaceBubble.findViewById(R.id.tv_message);
        assertEquals("It is time for Fajr prayer", message.getText().toString());

        touch(service.floatingFaceBubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(service.floatingFaceBubble, MotionEvent.ACTION_MOVE, 60, 210);
        touch(service.floatingFaceBubble, MotionEvent.ACTION_UP, 60, 210);
        // The finger moved from raw y 10 to 210, a drag of 200, and the layout params' y is
        // expected to end at 200.
        assertEquals(200, service.myParams.y);
        assertTrue("a drag is no tap", bubbles().contains(service.floatingFaceBubble));
        assertTrue(service.isPlaying());

        // A second alarm replaces the bubble still shown.
        View first = service.floatingFaceBubble;
        // A second start, with id 2 and no prayerIndex, while the first bubble is still shown.
        service.onStartCommand(new Intent(app, prayerservice.class).putExtra("message", "Asr"), 0, 2);
        assertFalse(bubbles().contains(first));
        assertTrue(bubbles().contains(service.floatingFaceBubble));

        // A click on the bubble removes it, stops playback and makes the service stop itself.
        service.floatingFaceBubble.performClick();
        assertFalse(bubbles().contains(service.floatingFaceBubble));
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void focusBackAfterABriefLossResumesTheAthan() {
        prayerservice service = start(2);
        // The listener from the service's most recent audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // Gaining focus while already playing must neither pause nor restart the athan.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue("gain while playing keeps playing", service.isPlaying());
        // A transient loss pauses playback, and the next gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue("resumed", service.isPlaying());
    }

    @Test
    public void silentModeRules() {
        // With the ringer silent and the silent-override preference unset, no player is created.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prayerservice quiet = start(3);
        assertNull(quiet.mediaPlayer);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // In silent mode the service vibrates once for 1500 ms.
        assertEquals(1500, shadowOf(vibrator).getMilliseconds());
        assertTrue(bubbles().contains(quiet.floatingFaceBubble));
        // After 33 seconds of looper time the silent service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        assertTrue(shadowOf(quiet).isStoppedBySelf());

        // With this preference set, the athan plays even though the ringer is still silent.
        PreferenceUtil.getEditor(app).putBoolean("com.allevia.quarn.PREF_ATHAN_SILENT", true).commit();
        prayerservice loud = start(3);
        assertNotNull(loud.mediaPlayer);
        assertTrue(loud.isPlaying());

        // In a call nothing plays, whatever the ringer; the bubble still shows.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // MODE_IN_CALL means no player is created even with the ringer back to normal.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        prayerservice inCall = start(3);
        assertNull(inCall.mediaPlayer);
        assertTrue(bubbles().contains(inCall.floatingFaceBubble));
        // Without the overlay permission nothing shows either, so the service ends itself.
        ShadowSettings.setCanDrawOverlays(false);
        // Without the overlay permission no bubble can be added, and the service stops itself on
        // start.
        assertTrue(shadowOf(start(3)).isStoppedBySelf());
    }
}
