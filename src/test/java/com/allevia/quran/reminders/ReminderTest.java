/*
 * Drives ReminderActivity and the reminder receiver under Robolectric, checking what they leave in
 * shared preferences, in the shadowed AlarmManager and in the NotificationManager. Each activity
 * test sets the overlay permission through ShadowSettings before building the screen, because
 * setup is where the screen either asks for that permission or lets the switch and radio group arm
 * alarms. fireReminder arms an hourly alarm through NotificationUtil, fires it by hand and returns
 * what the receiver posted. The receiver test can then compare ringer modes and the silent
 * preference. Within one test, preferences and alarms persist across rebuilt activities because
 * they share one Application.
 */
package com.allevia.quran.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.allevia.hwarch.R;
import com.allevia.quran.common.NotificationUtil;
import com.allevia.quran.common.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both managers come from the application the activities run in, so their shadows see every
     * alarm and notification the screens post.
     */
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void withoutOverlayPermissionTheDialogAsksAndCancelCloses() {
        // Set before setup, because setup is where the activity decides whether to show the
        // permission dialog.
        ShadowSettings.setCanDrawOverlays(false);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_draw_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work the click posted to the main looper, so the finish has happened
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void intervalArmsARepeatingAlarmAndSwitchingOffCancelsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        activity.enable_zikr_switch.setChecked(true);
        // Checking the button fires the group's listener. The next lines show that it both stores
        // the button id as the remind preference and arms an alarm.
        activity.radioGroup.check(R.id.rd_30_minutes);

        assertEquals(R.id.rd_30_minutes, PreferenceUtil.getRemindPref(app));
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // INTERVAL_HALF_HOUR is thirty minutes in milliseconds, matching rd_30_minutes, and the
        // alarm's operation must target ZikrReminderReceiver.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(ZikrReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        activity.enable_zikr_switch.setChecked(false);
        // Turning the switch off cancels the alarm but keeps the stored interval, which the
        // reopened screen below uses when switched on.
        assertEquals(R.id.rd_30_minutes, PreferenceUtil.getRemindPref(app));
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // Reopened while off, the screen arms nothing; switching on again restores the interval.
        ReminderActivity reopened = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        reopened.enable_zikr_switch.setChecked(true);
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, shadowOf(alarmManager).peekNextScheduledAlarm().interval);
    }

    @Test
    public void overlayGrantedInSettingsArmsTheReminders() {
        ShadowSettings.setCanDrawOverlays(false);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        activity.enable_zikr_switch.setChecked(true);
        activity.radioGroup.check(R.id.rd_1_hour);
        // The positive button sends the user to the overlay settings screen, started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is RESULT_CANCELED, so the test passes only if the activity re-reads the
        // overlay permission instead of trusting the code. The 1-hour choice made before the
        // dialog is then armed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarmManager).peekNextScheduledAlarm().interval);
    }

    Notification fireReminder() {
        // cancelAll clears the previous reminder, so a null return means this firing posted
        // nothing.
        notificationManager.cancelAll();
        // The alarm is armed on every call, so each call fires a fresh hourly alarm whatever the
        // last one left.
        NotificationUtil.setupRepeatedNotifications(app, R.id.rd_1_hour);
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notificationManager).getNotification(ZikrReminderReceiver.NOTIFICATION_ID);
    }

    @Test
    public void receiverPostsAZikrAndHonoursSilentMode() {
        List<String> azkar = Arrays.asList(app.getResources().getStringArray(R.array.zikr_list));
        Notification reminder = fireReminder();
        assertTrue(azkar.contains(shadowOf(reminder).getContentText().toString()));
        assertEquals(app.getString(R.string.auto_azkar), shadowOf(reminder).getContentTitle().toString());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // On vibrate, with the silent preference unset, the receiver posts no notification.
        assertNull(fireReminder());
        // With this preference true, the receiver posts even while the ringer is on vibrate.
        PreferenceUtil.getEditor(app).putBoolean("com.allevia.quarn.PREF_REMIND_SILENT", true).commit();
        assertTrue(azkar.contains(shadowOf(fireReminder()).getContentText().toString()));
    }
}
