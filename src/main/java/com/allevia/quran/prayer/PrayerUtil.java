package com.allevia.quran.prayer;

import android.content.Context;

import java.util.ArrayList;

/** Compile skeleton: its owner gives it the prayer times and the athan alarm. */
public class PrayerUtil {
    public static void setupNextPrayer(Context context, boolean athanEnabled) {
    }

    public static ArrayList<String> getTimes(Context context) {
        return new ArrayList<>();
    }
}
