/*
 * Maps a stored radio id to an AlarmManager period and arms or cancels one repeating broadcast to
 * ZikrReminderReceiver.
 */
package com.allevia.quran.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.allevia.hwarch.R;
import com.allevia.quran.reminders.ZikrReminderReceiver;

/**
 * Arms the repeating zikr reminder. The interval is the view id of the checked radio of
 * ReminderActivity's rdg_time; 0 or an id that is no interval radio cancels it.
 */
public final class NotificationUtil {

    public static void setupRepeatedNotifications(Context context, int interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit Intent give the same PendingIntent on every call,
        // so a new alarm replaces the old one and cancel reaches it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ZikrReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long period;
        // Example: rd_2_hours gives 2 × 3,600,000 = 7,200,000 ms between broadcasts.
        if (interval == R.id.rd_15_minutes) {
            period = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        } else if (interval == R.id.rd_30_minutes) {
            period = AlarmManager.INTERVAL_HALF_HOUR;
        } else if (interval == R.id.rd_1_hour) {
            period = AlarmManager.INTERVAL_HOUR;
        } else if (interval == R.id.rd_2_hours) {
            period = 2 * AlarmManager.INTERVAL_HOUR;
        } else {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // The first broadcast comes one period after now, not at once; inexact repeats may be
        // batched by the system, and RTC_WAKEUP wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, pendingIntent);
    }
}
