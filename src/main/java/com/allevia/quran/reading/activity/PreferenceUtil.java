/*
 * Holds the shared-preference keys used by the Quran reading screens and reads some of them from
 * the default SharedPreferences. The page theme is read as an int defaulting to 0, the Arabic flag
 * as a boolean defaulting to false, and the date adjustment as an int defaulting to 0.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceUtil {
    public static final String PREF_PAGE_THEME = "com.allevia.quran.PREF_PAGE_THEME";
    public static final String PREF_isArabic = "com.allevia.quran.PREF_isArabic";
    /**
     * PREF_LAST_PAGE and PREF_MARK have no getter here; IndexTabs reads them directly with
     * defaults 0 and 1.
     */
    public static final String PREF_LAST_PAGE = "com.allevia.quran.PREF_LAST_PAGE";
    public static final String PREF_MARK = "com.allevia.quran.PREF_MARK";
    public static final String PREF_DATE_ADJUSTMENT = "com.allevia.quran.PREF_DATE_ADJUSTMENT";

    /**
     * Returns a new editor each call; its changes are stored only once the caller calls commit or
     * apply on it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit();
    }

    public static int getPageThemePref(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PreferenceUtil.PREF_PAGE_THEME, 0);
    }

    public static boolean getArabicPref(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PreferenceUtil.PREF_isArabic, false);
    }

    public static int getdateAdjustment(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PreferenceUtil.PREF_DATE_ADJUSTMENT, 0);
    }
}
