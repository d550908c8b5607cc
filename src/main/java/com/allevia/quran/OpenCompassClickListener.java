/*
 * Launches CompassActivity from MainActivity when the view is tapped; the held activity serves
 * both as the Intent's context and as the caller of startActivity.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.compass.CompassActivity;

/**
 * Opens the compass over this activity. MainActivity is not finished, so back returns here.
 */
public final class OpenCompassClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenCompassClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CompassActivity.class);
        this.activity.startActivity(intent);
    }
}
