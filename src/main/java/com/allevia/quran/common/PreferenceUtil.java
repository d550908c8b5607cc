/*
 * Reads and writes reminder and prayer settings in the default SharedPreferences; the reminder
 * interval is stored as a radio view id, which NotificationUtil turns into an alarm period.
 */
package com.allevia.quran.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.allevia.hwarch.R;

/**
 * Keys and typed getters of the reminder and prayer settings, all in the default shared
 * preferences. The "quarn" spelling is the one ReminderActivity and MainActivity write and read.
 */
public final class PreferenceUtil {
    /**
     * These strings are the stored key names, so changing one orphans values already saved under
     * the old name.
     */
    public static final String PREF_ATHAN_SILENT = "com.allevia.quarn.PREF_ATHAN_SILENT";
    public static final String PREF_REMIND_SILENT = "com.allevia.quarn.PREF_REMIND_SILENT";
    public static final String PREF_REMIND_TIME = "com.allevia.quarn.PREF_REMIND_TIME";

    /**
     * Returns a new editor; callers must apply or commit it for changes to persist.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit();
    }

    /**
     * The checked interval radio's view id, or 0 when the reminder is off.
     */
    public static int getRemindPref(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Example: after setRemindPref(ctx, R.id.rd_1_hour) this returns that id, which
        // NotificationUtil maps to an hourly alarm.
        return preferences.getInt(PREF_REMIND_TIME, 0);
    }

    public static void setRemindPref(Context context, int checkedId) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getRemindPref already sees the new id.
        getEditor(context).putInt(PREF_REMIND_TIME, checkedId).apply();
    }

    public static boolean getAthan_silent_Pref(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both silent flags read false until something stores them.
        return preferences.getBoolean(PREF_ATHAN_SILENT, false);
    }

    public static boolean getPrefRemind_silent_Status(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_REMIND_SILENT, false);
    }

    /**
     * The location that prayer times are computed for, as PrayerActivity stores it
     * ("latitude, longitude"), or "" before one is taken.
     */
    public static String getLocationPref(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comes from the pref_city_key string resource, so the writer must store the
        // location under that same resource's value.
        return preferences.getString(context.getString(R.string.pref_city_key), "");
    }
}
