package com.allevia.quran.common;

import android.content.Context;

/** Compile skeleton: its owner gives it the reminder and athan preferences. */
public class PreferenceUtil {
    public static int getRemindPref(Context context) {
        return 0;
    }
}
