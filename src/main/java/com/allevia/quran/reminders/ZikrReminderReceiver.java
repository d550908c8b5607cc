/*
 * For each broadcast it checks the ringer, makes sure the channel exists, picks a random zikr from
 * zikr_list, and builds an auto-cancelling notification that opens the app's launcher screen.
 * Every reminder uses the same NOTIFICATION_ID, so a new one replaces the previous one instead of
 * stacking.
 */
package com.allevia.quran.reminders;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.PreferenceUtil;
import com.allevia.quran.prayer.prayerservice;

import java.util.Random;

/**
 * Fired by the repeating alarm of NotificationUtil: posts a notification carrying a zikr. With the
 * ringer silent or on vibrate, it reminds only if the zikr-in-silent-mode preference is on.
 */
public class ZikrReminderReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "com.allevia.quran.zikr";
    public static final int NOTIFICATION_ID = 7000;

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns before anything is posted when prayerservice.isSilent reports silence and the
        // preference is off.
        if (prayerservice.isSilent(audioManager) && !PreferenceUtil.getPrefRemind_silent_Status(context)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O onward. Creating one again with the same id
            // leaves the user's settings for that channel as they are.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.auto_azkar), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String[] azkar = context.getResources().getStringArray(R.array.zikr_list);
        // nextInt(length) picks an index from 0 to length-1. An empty zikr_list would make it
        // throw IllegalArgumentException.
        String zikr = azkar[new Random().nextInt(azkar.length)];
        // This is null when the app has no launcher activity. The notification is then posted
        // without a content intent, and a tap only dismisses it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.auto_azkar))
                .setContentText(zikr)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(zikr))
                .setAutoCancel(true);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The fixed id means the newest zikr replaces one that is still showing.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
