/*
 * Relays the alarm's extras unchanged to the foreground service, then chains the schedule, so each
 * fired alarm arms exactly one following alarm.
 */
package com.allevia.quran.prayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

/**
 * Fired at prayer time by the alarm of PrayerUtil.setupNextPrayer: starts the athan in
 * prayerservice with the alarm's message and prayer number, then arms the next prayer.
 */
public class PrayerAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, prayerservice.class);
        service.putExtra(PrayerUtil.EXTRA_MESSAGE, intent.getStringExtra(PrayerUtil.EXTRA_MESSAGE));
        // A missing index falls back to 0.
        service.putExtra(PrayerUtil.EXTRA_PRAYER_INDEX, intent.getIntExtra(PrayerUtil.EXTRA_PRAYER_INDEX, 0));
        // On Android 8 and later, a service started this way must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(context, service);
        // The athan preference is read again here, so switching it off breaks the chain, because
        // setupNextPrayer then cancels instead of arming.
        PrayerUtil.setupNextPrayer(context, PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PrayerUtil.PREF_ATHAN, false));
    }
}
