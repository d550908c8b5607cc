/*
 * Drives OfflinePlayerActivity against a real QuranPlaybackService instance, covering playback
 * controls, media keys, the sleep timer, teardown and reopening. Robolectric neither binds nor
 * runs started services by itself, so newService registers the built service for binding.
 * forward() drains every intent the app started and passes each to onStartCommand, idling the main
 * looper after each one. Tests call forward after any action that may start the service. Results
 * are read straight from the service's state (audioIndex, repeat, isPlaying) and from the player's
 * views.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allevia.hwarch.R;
import com.allevia.quran.ExpansionFileForTests;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Calendar;

/**
 * The offline player and its service, from the player's start. The service runs as Android would
 * run it: created before the screen binds, and handed every intent that the screen starts it with.
 * The ad carousel ends the app a second after its report, so no test moves the clock that far.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayerActivityTest {
    private Application app;
    /**
     * Replaced by newService; forward and press always act on whichever instance is current.
     */
    private QuranPlaybackService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExpansionFileForTests.make(app, false);
        newService();
    }

    /** A new service, as Android makes for a start after the last one ended. */
    private void newService() {
        service = Robolectric.buildService(QuranPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, QuranPlaybackService.class), service.onBind(null));
    }

    private OfflinePlayerActivity open(Intent intent) {
        ActivityController<OfflinePlayerActivity> controller =
                Robolectric.buildActivity(OfflinePlayerActivity.class, intent).setup();
        // Setup only queues the start and the bind, and forward delivers them, so the player is
        // already playing on return.
        forward();
        return controller.get();
    }

    /**
     * Builds the intent a sura pick sends. STREAM1 is the sura number, which the tests show
     * becoming service.audioIndex (2 gives 2).
     */
    private static Intent sura(int sura, int group, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), OfflinePlayerActivity.class)
                .putExtra("STREAM1", sura).putExtra("newGroupID", group).putExtra("SelectedItem", title)
                .putExtra("saved_media_position", 0);
    }

    /** Hands the service what the app started it with, and runs what is due. */
    private void forward() {
        ShadowLooper.idleMainLooper();
        // Loops until no started intent is left, since handling one may start the service again.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A media key (a headset's, say) as the system hands it to the playing session. */
    private void press(int keyCode) {
        // The media key is delivered through the framework MediaSession's callback stub, reached
        // by reflection, so the session's own media-button handling runs.
        Object session = ReflectionHelpers.getField((MediaSession) service.mediaSession.getMediaSession(), "mCbStub");
        // The values follow the stub's onMediaButton parameters: caller package, pid, uid (1000,
        // the system uid), the key-down intent, a sequence number and a null result receiver.
        ReflectionHelpers.callInstanceMethod(session, "onMediaButton", ClassParameter.from(String.class, "android"),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000),
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))),
                ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        ShadowLooper.idleMainLooper();
    }

    private static String text(OfflinePlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesSkipsSeeksRepeatsAndStops() {
        OfflinePlayerActivity player = open(sura(2, 0, null));
        assertTrue(player.serviceBound);
        assertEquals(2, service.audioIndex);
        assertTrue(service.isPlaying());
        assertEquals("Al-Baqarah البقرة", text(player, R.id.title));
        assertEquals("Playing", text(player, R.id.ld));

        // The same button toggles play and pause. forward after each click delivers what the click
        // sent before the checks run.
        player.findViewById(R.id.btnplay).performClick();
        forward();
        assertFalse(service.isPlaying());
        assertEquals("Paused", text(player, R.id.ld));
        player.findViewById(R.id.btnplay).performClick();
        forward();
        assertTrue(service.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Calls the listener directly with fromUser true, as a drag would, so the position asked
        // for is 200 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        forward();
        assertTrue(service.mediaPlayer.getCurrentPosition() >= 200);

        // Next and previous are mirrored: the view btnprev sends NEXT.
        player.findViewById(R.id.btnprev).performClick();
        forward();
        // Starting from sura 2, btnprev moves to 3 and btnnext brings it back to 2.
        assertEquals(3, service.audioIndex);
        player.findViewById(R.id.btnnext).performClick();
        forward();
        assertEquals(2, service.audioIndex);

        player.findViewById(R.id.btnrpeat).performClick();
        forward();
        assertTrue(service.repeat);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("repeat", false));
        // Advancing by one sura's length lets the track end. With repeat on, sura 2 starts again
        // instead of moving to the next sura.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ExpansionFileForTests.SURA_MS));
        assertEquals(2, service.audioIndex);
        assertTrue(service.isPlaying());

        player.findViewById(R.id.btnstop).performClick();
        forward();
        assertTrue(player.isFinishing());
        // Stop ends both sides: the player finishes and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aMediaKeyActsOnce() {
        open(sura(5, 0, null));
        // mirrored as the buttons are: the next key goes to sura 4, not on to 3
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(4, service.audioIndex);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Play/pause is acted on only once the double-tap timeout has passed, so the clock is
        // moved by that much. Ending paused shows that the single press toggled exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertFalse(service.isPlaying());
    }

    @Test
    public void aSuraChosenAfterStopStartsAtItsBeginning() {
        // suras of five minutes, so that where sura 2 was stopped lies inside sura 36 too
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
        OfflinePlayerActivity player = open(sura(2, 0, null));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // 125,000 ms is 2:05, which lies inside both five-minute suras.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 125_000, true);
        forward();
        player.findViewById(R.id.btnstop).performClick();
        forward();
        // Robolectric records stopSelf without destroying the service, so the test destroys it and
        // builds a new one.
        service.onDestroy();
        newService();
        open(sura(36, 0, null));
        assertEquals(36, service.audioIndex);
        // 0:00, not 2:05
        assertTrue(service.mediaPlayer.getCurrentPosition() < 1000);
    }

    /** Opens the sleep-timer picker, which starts on the present time. */
    private static TimePickerDialog sleepTimePicker(OfflinePlayerActivity player) {
        player.findViewById(R.id.layout_timer).performClick();
        ShadowLooper.idleMainLooper();
        // Runs the click's posted work, so the picker fragment is added before it is looked up by
        // its tag.
        return (TimePickerDialog) player.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
    }

    @Test
    public void sleepTimerStopsPlaybackAtThePickedTime() {
        OfflinePlayerActivity player = open(sura(5, 0, null));
        // OK on the present time sets the timer for it, so it ends at once.
        sleepTimePicker(player).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        forward();
        assertTrue(player.sleepTimerSet);
        assertTrue(player.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSleepTimeAlreadyPastTodayIsTomorrows() {
        OfflinePlayerActivity player = open(sura(5, 0, null));
        Calendar past = Calendar.getInstance();
        // One minute back. Only its hour and minute reach the picker, so the player must roll the
        // time to the next day instead of ending now.
        past.add(Calendar.MINUTE, -1);
        TimePickerDialog picker = sleepTimePicker(player);
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        forward();
        assertTrue(player.sleepTimerSet);
        assertFalse(player.isFinishing());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aPlayerDestroyedWithoutStopLetsGoOfTheServiceAndItsReceivers() {
        ActivityController<OfflinePlayerActivity> controller =
                Robolectric.buildActivity(OfflinePlayerActivity.class, sura(36, 0, null)).setup();
        forward();
        OfflinePlayerActivity player = controller.get();
        // as the system destroys it (rotation on API 26, say), with no stop pressed
        controller.pause().stop().destroy();
        // The connection must be unbound and the finish receiver unregistered.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(player.serviceConnection));
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("finish_activity_offline_action")).isEmpty());
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("from_service_to_activity_offline").putExtra("service_type", 5));
        ShadowLooper.idleMainLooper();
        assertEquals("Ya-Sin يس", text(player, R.id.title));
    }

    @Test
    public void stopBeforeTheConnectionStopsTheService() {
        // tapped at once: the looper has not yet run, so the connection is still pending
        ActivityController<OfflinePlayerActivity> early =
                Robolectric.buildActivity(OfflinePlayerActivity.class, sura(36, 0, null)).create().start().resume();
        // False because onServiceConnected has not run yet, and the stop pressed now must still
        // reach the service.
        assertFalse(early.get().serviceBound);
        early.get().btnstop.performClick();
        early.pause().stop().destroy();
        // The queued starts are delivered only after the screen is gone, and the service must
        // still end itself.
        forward();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theUserMayDeclineDoNotDisturbAccess() {
        OfflinePlayerActivity player = open(sura(5, 0, null));
        // Access is refused, so the request leads to the notification-policy access settings
        // screen.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        // where muting is refused for want of that access
        player.requestDoNotDisturbPermission_sound_on_off();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        // Declining with RESULT_CANCELED must not open that settings screen a second time.
        shadowOf(player).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void reopeningReachesTheRunningPlayerAndTheNotificationStopEndsIt() {
        OfflinePlayerActivity player = open(sura(36, 0, null));
        // Clears the first open's starts, so the loop below sees only what the reopened screen
        // sends.
        shadowOf(app).clearStartedServices();
        // Reopened with no extras (the notification, the main menu): no new start, same sura.
        OfflinePlayerActivity reopened = Robolectric.buildActivity(OfflinePlayerActivity.class,
                new Intent(app, OfflinePlayerActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Any start the reopened screen sends carries no action, and the checks after it show
            // the sura and playback unchanged.
            assertEquals(null, started.getAction());
        }
        assertTrue(reopened.serviceBound);
        assertEquals("Ya-Sin يس", text(reopened, R.id.title));
        assertEquals(36, service.audioIndex);
        assertTrue(service.isPlaying());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Action 3 of the foreground notification is its stop action, and its saved intent is
        // handed over as the system would deliver it.
        Intent stop = shadowOf(notification.actions[3].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        // The service stops itself at once, whether or not a player screen is open to close.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Running what is due lets the first player screen learn of the stop and finish.
        forward();
        assertTrue(player.isFinishing());
    }
}
