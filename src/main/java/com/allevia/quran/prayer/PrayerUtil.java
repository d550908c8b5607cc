/*
 * prayerTimes is the single place that turns preferences into an Adhan PrayerTimes. It parses the
 * stored "lat, lon" string, reads the six minute offsets and applies them as PrayerAdjustments.
 * getTimes formats one day for display. setupNextPrayer picks the next athan prayer and schedules
 * PrayerAlarmReceiver with it. Both fall back when prayerTimes returns null.
 */
package com.allevia.quran.prayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.AlarmManagerCompat;

import com.allevia.hwarch.R;
import com.allevia.quran.common.PreferenceUtil;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Prayer times for the stored location, computed by the Adhan library with the Egyptian General
 * Authority of Survey method (Fajr 19.5°, Isha 17.5°, Shafi Asr) and the six stored offsets, and
 * the alarm that starts the athan at the next prayer.
 */
public final class PrayerUtil {
    /**
     * Read with default false here, in PrayerActivity and in PrayerAlarmReceiver, so the athan
     * stays off until this key is set.
     */
    public static final String PREF_ATHAN = "com.allevia.quarn.PREF_ATHAN";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PRAYER_INDEX = "prayerIndex";

    /** The offset keys in the order of PrayerAdjustments: Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha. */
    private static final int[] OFFSET_KEYS = {R.string.pref_fajr_time_offset_key, R.string.pref_sunrise_time_offset_key,
            R.string.pref_duhr_time_offset_key, R.string.pref_asr_time_offset_key,
            R.string.pref_maghrib_time_offset_key, R.string.pref_ishaa_time_offset_key};
    /** The prayers that have an athan, each with its index in R.array.prayer_names. */
    private static final Prayer[] ATHAN_PRAYERS = {Prayer.FAJR, Prayer.DHUHR, Prayer.ASR, Prayer.MAGHRIB, Prayer.ISHA};
    /**
     * Parallel to ATHAN_PRAYERS, skipping entries 1 (Sunrise) and 4 (Sunset) of the seven display
     * names; for example, next 2 (ASR) takes prayer_names[3].
     */
    private static final int[] ATHAN_NAMES = {0, 2, 3, 5, 6};

    /**
     * Values are minutes, default 0, in OFFSET_KEYS order, so index 4 is Maghrib.
     */
    private static int[] offsets(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int[] offsets = new int[OFFSET_KEYS.length];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = preferences.getInt(context.getString(OFFSET_KEYS[i]), 0);
        }
        return offsets;
    }

    /**
     * The times of the day holding the given instant, or null while no location is stored.
     */
    private static PrayerTimes prayerTimes(Context context, Date day) {
        String[] location = PreferenceUtil.getLocationPref(context).split(",");
        // A value without exactly one comma counts as no location; "30.0444, 31.2357" splits into
        // two parts, which are trimmed before parsing.
        if (location.length != 2) {
            return null;
        }
        int[] offsets = offsets(context);
        CalculationParameters parameters = CalculationMethod.EGYPTIAN.getParameters();
        // Adhan adds these minutes to each computed time, so a Fajr offset of 2 moves Fajr two
        // minutes later.
        parameters.adjustments = new PrayerAdjustments(offsets[0], offsets[1], offsets[2], offsets[3], offsets[4], offsets[5]);
        Coordinates coordinates = new Coordinates(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
        return new PrayerTimes(coordinates, DateComponents.from(day), parameters);
    }

    /**
     * Today's times as display strings, in the order Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
     * Isha. Sunset is Maghrib without its offset. With no location stored, each entry is "--:--".
     */
    public static ArrayList<String> getTimes(Context context) {
        ArrayList<String> times = new ArrayList<>();
        PrayerTimes prayerTimes = prayerTimes(context, new Date(System.currentTimeMillis()));
        if (prayerTimes == null) {
            // Seven placeholders keep showTimes' index loop supplied with an entry for each name.
            for (int i = 0; i < 7; i++) {
                times.add("--:--");
            }
            return times;
        }
        // Sunset is recovered by undoing the user's Maghrib offset: a Maghrib of 18:07 with an
        // offset of 3 gives 18:04.
        Date sunset = new Date(prayerTimes.maghrib.getTime() - offsets(context)[4] * 60000L);
        // 24-hour hours and minutes, so 18:04 is shown instead of 6:04.
        DateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (Date time : new Date[]{prayerTimes.fajr, prayerTimes.sunrise, prayerTimes.dhuhr, prayerTimes.asr,
                sunset, prayerTimes.maghrib, prayerTimes.isha}) {
            times.add(format.format(time));
        }
        return times;
    }

    /**
     * Arms the alarm of the next prayer whose minute is still to come (tomorrow's Fajr after Isha)
     * when enabled, and cancels it otherwise. The alarm carries the prayer's number, Adhan's
     * ordinal (1 is Fajr).
     * Nothing is armed while no location is stored.
     */
    public static void setupNextPrayer(Context context, boolean enabled) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PrayerAlarmReceiver.class);
        if (!enabled) {
            // Cancelling matches by the Intent's component and request code 0, not its extras, so
            // it removes whichever prayer was armed.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return;
        }
        long now = System.currentTimeMillis();
        PrayerTimes prayerTimes = prayerTimes(context, new Date(now));
        if (prayerTimes == null) {
            return;
        }
        int next = 0;
        // Times are compared in whole minutes, so a prayer in the current minute counts as passed.
        // At 12:05:30 with Dhuhr at 12:05:10, Dhuhr is skipped and Asr is armed, so the receiver
        // calling this as the alarm fires moves on.
        while (next < ATHAN_PRAYERS.length && prayerTimes.timeForPrayer(ATHAN_PRAYERS[next]).getTime() / 60000 <= now / 60000) {
            next++;
        }
        if (next == ATHAN_PRAYERS.length) {
            next = 0;
            // After Isha, tomorrow's times are computed from now plus 24 hours, and their Fajr is
            // armed.
            prayerTimes = prayerTimes(context, new Date(now + AlarmManager.INTERVAL_DAY));
        }
        Prayer prayer = ATHAN_PRAYERS[next];
        String name = context.getResources().getStringArray(R.array.prayer_names)[ATHAN_NAMES[next]];
        intent.putExtra(EXTRA_MESSAGE, context.getString(R.string.athan_message, name));
        intent.putExtra(EXTRA_PRAYER_INDEX, prayer.ordinal());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so only one athan alarm exists at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Exact and allowed while idle, so it fires during Doze; it fires once, which is why the
        // receiver re-arms.
        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP,
                prayerTimes.timeForPrayer(prayer).getTime(), pendingIntent);
    }
}
