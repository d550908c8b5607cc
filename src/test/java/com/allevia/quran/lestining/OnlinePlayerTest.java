/*
 * Robolectric tests of the online recitation player. The b_q_online activity binds to and sends
 * intents to the c_q_online service, which plays suras through a MediaPlayer and keeps a media
 * session and a foreground notification. setUp makes one service, routes binding to it and opens
 * the player. deliver plays Android's part: it hands every started service intent to that service
 * and runs the main looper, so each user action is followed by deliver before its effects are
 * checked. The tests cover play and pause, next and previous with their mirrored buttons,
 * completion with the shuffle and loop settings, headset keys, the Do Not Disturb request, the
 * sleep timer and stopping.
 */
package com.allevia.quran.lestining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.SettingsActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * The player's ad carousel ends the app a second after it opens: every step here runs at the
 * start time, the clock is never advanced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OnlineTestApp.class)
public class OnlinePlayerTest {
    /**
     * Base URL of the served suras. File names are built as "00" plus the sura number plus .mp3,
     * which gives three digits only for suras 1 to 9.
     */
    private static final String LINK = "http://recitations.test/afs/";
    private Application app;
    private ServiceController<c_q_online> service;
    private ActivityController<b_q_online> controller;
    private b_q_online player;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives each of suras 1 to 4 a duration of 125000 ms and no preparation delay, so
        // ShadowMediaPlayer can prepare and play them.
        for (int sura = 1; sura <= 4; sura++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LINK + "00" + sura + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(125000, 0));
        service = Robolectric.buildService(c_q_online.class).create();
        // Binding to c_q_online returns this service's binder, so the activity talks to the same
        // instance that deliver starts.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, c_q_online.class), service.get().onBind(null));
        // Position 1 in Suralist "1,2,3,4" is sura 2, so setUp leaves 002.mp3 playing.
        controller = open(1);
        player = controller.get();
    }

    /** Opens the player the way QuranSuraActivity.play() does and delivers what it starts. */
    private ActivityController<b_q_online> open(int position) {
        Intent intent = new Intent(app, b_q_online.class);
        intent.putExtra("RecitesName", "Mishary Alafasy");
        intent.putExtra("SDPath", app.getExternalFilesDir(null) + "/quran_online/");
        intent.putExtra("RecitesServer", "afs");
        intent.putExtra("Suralist", "1,2,3,4");
        intent.putExtra("RecitesAYA", position);
        intent.putExtra("Web_link", LINK);
        ActivityController<b_q_online> opened = Robolectric.buildActivity(b_q_online.class, intent).setup();
        deliver();
        return opened;
    }

    /** Android's part: hands every intent started for the service to it, then runs the main loop. */
    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each started intent gets the next start id. The looper runs after each one, and the loop
        // repeats until no started intent is left.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(next).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Reads a private field declared on the given class, which may be a superclass of the owner's
     * class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private MediaPlayer mediaPlayer() throws Exception {
        return (MediaPlayer) field(service.get(), c_q_online.class, "mediaPlayer");
    }

    private void assertPlaying(String url) throws Exception {
        ShadowMediaPlayer shadow = shadowOf(mediaPlayer());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(DataSource.toDataSource(url), shadow.getDataSource());
    }

    private static boolean reachesRunningPlayer(Notification n) {
        // True when tapping the notification brings the running player to the front instead of
        // starting another one.
        return (shadowOf(n.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
    }

    @Test
    public void playsTheTappedSuraWithItsNotificationAndPausesOnPlayButton() throws Exception {
        assertPlaying(LINK + "002.mp3");
        assertEquals(app.getString(R.string.playing), player.ld.getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.sura_names_ar)[1], player.title.getText().toString());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // While a sura plays, the notification has four actions; after a pause it has two.
        assertEquals(4, n.actions.length);
        assertTrue(reachesRunningPlayer(n));

        // The play button pauses playback. The service receives the matching intent through
        // deliver.
        player.btnplay.performClick();
        deliver();
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(app.getString(R.string.paused), player.ld.getText().toString());
        Notification paused = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(781657695);
        assertEquals(2, paused.actions.length);
        assertTrue(reachesRunningPlayer(paused));
    }

    @Test
    public void nextButtonPlaysTheFollowingSura() throws Exception {
        // Music is marked active before the tap, as it is while a sura plays.
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        // btnprev moves forward, from sura 2 to sura 3, and shows a toast reading next.
        player.findViewById(R.id.btnprev).performClick();
        deliver();
        assertPlaying(LINK + "003.mp3");
        assertEquals(app.getResources().getStringArray(R.array.sura_names_ar)[2], player.title.getText().toString());
        assertEquals(app.getString(R.string.next), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedSuraGoesOnOnlyWhileTheShuffleSettingIsOn() throws Exception {
        // With the default settings, finishing sura 2 starts sura 3.
        service.get().onCompletion(mediaPlayer());
        deliver();
        assertPlaying(LINK + "003.mp3");

        // Shuffle switched off on the settings screen: a service started afterwards stops at the end.
        switchSettingForANewService("Shuffle");
        open(1);
        assertPlaying(LINK + "002.mp3");
        service.get().onCompletion(mediaPlayer());
        deliver();
        // With the switch flipped, the new service stops after sura 2 and stays on that sura's
        // file.
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(DataSource.toDataSource(LINK + "002.mp3"), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void loopGoesBackFromTheFirstSuraToTheStartOfTheLast() throws Exception {
        switchSettingForANewService("loop");
        // Position 0 is sura 1, the first in the list.
        b_q_online first = open(0).get();
        // Dragged to 60 s, then the previous button (the view btnnext: the buttons are mirrored).
        shadowOf(first.seekPlayerProgress).getOnSeekBarChangeListener().onProgressChanged(first.seekPlayerProgress, 60000, true);
        deliver();
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        first.findViewById(R.id.btnnext).performClick();
        deliver();
        // With loop on, going back from sura 1 wraps to sura 4. Playback starts at 0 s there, not
        // at the dragged position.
        assertPlaying(LINK + "004.mp3");
        assertEquals(0, mediaPlayer().getCurrentPosition() / 1000);
    }

    /** A headset key, delivered to the framework session as the system does. */
    private void press(int keyCode) {
        // mCbStub is the framework MediaSession's binder callback. Calling its onMediaButton with
        // a key-down intent reaches the session the way a system-delivered headset press does.
        Object session = ReflectionHelpers.getField((MediaSession) service.get().mediaSession.getMediaSession(), "mCbStub");
        ReflectionHelpers.callInstanceMethod(session, "onMediaButton", ClassParameter.from(String.class, "android"),
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 1000),
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))),
                ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMediaKeyActsOnce() throws Exception {
        // A second open while the service lives, at position 2, which is sura 3.
        open(2);
        // mirrored as the buttons are: the next key goes to sura 2, not on to 1
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // The next key moves back one sura, to sura 2, and only once; handling the key twice would
        // reach sura 1.
        assertPlaying(LINK + "002.mp3");
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Waiting out the double-tap timeout lets the session settle a single play/pause press.
        // That one press pauses playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
        assertFalse(mediaPlayer().isPlaying());
    }

    @Test
    public void theUserMayDeclineDoNotDisturbAccess() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        // With access refused, the request opens the notification policy access settings.
        player.requestDoNotDisturbPermission_sound_on_off();
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        shadowOf(player).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // After the user comes back without granting access, the player does not open the settings
        // again.
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** Flips a switch on the settings screen; the service reads it when created, so a new one is made. */
    private void switchSettingForANewService(String key) {
        // The first fragment of the settings screen holds the preferences. Clicking a switch
        // preference there flips it and saves it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0)).findPreference(key).performClick();
        // The old service is left as it is; later opens and deliver use this one.
        service = Robolectric.buildService(c_q_online.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, c_q_online.class), service.get().onBind(null));
    }

    @Test
    public void anotherSuraChosenWhileTheServiceLivesIsPlayed() throws Exception {
        // Opening position 3 while the service lives switches playback to sura 4, and the title
        // follows.
        b_q_online second = open(3).get();
        assertPlaying(LINK + "004.mp3");
        assertEquals(app.getResources().getStringArray(R.array.sura_names_ar)[3], second.title.getText().toString());
    }

    @Test
    public void sleepTimerIsSetResetAndCancelledFromItsDialog() throws Exception {
        // The picker itself is opened in the stop test; here its listener gets the times directly.
        // A time before now (00:30 picked at 23:50, say) is tomorrow's: the player stays open.
        CountDownTimer first = pickSleepTime(-1);
        assertFalse(player.isFinishing());
        CountDownTimer timer = pickSleepTime(1);
        // Setting a new time cancels the previous CountDownTimer. mCancelled is that timer's
        // private flag.
        assertTrue((Boolean) field(first, CountDownTimer.class, "mCancelled"));
        // While a timer is set, the timer button shows a dialog. Its negative button cancels the
        // timer and hides the timer text.
        player.findViewById(R.id.layout_timer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.sleepTimerSet);
        assertEquals(View.GONE, player.txt_timer.getVisibility());
        assertTrue((Boolean) field(timer, CountDownTimer.class, "mCancelled"));
    }

    private CountDownTimer pickSleepTime(int minutesFromNow) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        // Calls the listener the picker would call, with the picked hour and minute. Calendar.add
        // carries over into the hour and the day, so minus one minute at 00:00 gives 23:59.
        new b_q_online.SleepTimeSetListener(player).onTimeSet(null, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0);
        assertTrue(player.sleepTimerSet);
        return player.sleepDownTimer;
    }

    @Test
    public void stopBeforeTheConnectionStopsTheServiceAndAnyDestroyReleasesThePlayer() throws Exception {
        // Stop tapped at once: the looper has not yet run, so the connection is still pending.
        ActivityController<b_q_online> early = Robolectric.buildActivity(b_q_online.class, player.getIntent()).create().start().resume();
        assertFalse(early.get().serviceBound_online);
        early.get().btnstop.performClick();
        // The player is destroyed after stop but before the connection is made. deliver then hands
        // the stop request to the service.
        early.pause().stop().destroy();
        deliver();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Destroyed by the system, without stop.
        controller.pause().stop().destroy();
        // A system destroy still unbinds the service and unregisters the finish broadcast
        // receiver.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(player.serviceConnection));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("finish_activity_online_action")).contains(player.finish_activity_online));
    }

    @Test
    public void stopEndsPlaybackAndTheSleepTimer() throws Exception {
        CountDownTimer timer = setSleepTimer();
        player.findViewById(R.id.btnstop).performClick();
        deliver();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The player finishes with result code 2.
        assertEquals(2, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the finished player also cancels the sleep timer.
        assertTrue((Boolean) field(timer, CountDownTimer.class, "mCancelled"));
    }

    /**
     * Opens the picker from the timer button and picks a time one minute ahead, as the user's OK
     * would. Showing the picker moves the clock by 0.9 s, so a test does this once, last.
     */
    private CountDownTimer setSleepTimer() {
        player.findViewById(R.id.layout_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown as a fragment under this tag.
        TimePickerDialog picker = (TimePickerDialog) player.getSupportFragmentManager().findFragmentByTag("Select the time");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 1);
        int hour = at.get(Calendar.HOUR_OF_DAY), minute = at.get(Calendar.MINUTE);
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        assertTrue(player.sleepTimerSet);
        assertEquals(View.VISIBLE, player.txt_timer.getVisibility());
        // The time is not zero-padded: 9:05 shows as "9 : 5".
        assertEquals(hour + " : " + minute, player.txt_timer.getText().toString());
        return player.sleepDownTimer;
    }
}
