/*
 * Thin adapter that resolves titleRes and passes the text to the string-based setup; an id naming
 * no string resource makes getString throw Resources.NotFoundException before any toolbar work.
 */
package com.allevia.quran.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The toolbar set-up of reading.activity.ActivityUtils, with the title given as a string resource.
 */
public final class ActivityUtils {

    public static void setupToolbar(AppCompatActivity activity, int titleRes) {
        com.allevia.quran.reading.activity.ActivityUtils.setupToolbar(activity, activity.getString(titleRes));
    }
}
