/*
 * Click listener that starts PrayerActivity through an explicit Intent built on the held
 * MainActivity, putting no extras or flags on that Intent.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.prayer.PrayerActivity;

/**
 * Opens PrayerActivity. MainActivity stays open underneath, so back returns to it.
 */
public final class OpenPrayerTimesClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenPrayerTimesClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, PrayerActivity.class));
    }
}
