package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.prayer.PrayerActivity;

/**
 * Opens PrayerActivity. MainActivity stays open underneath, so back returns to it.
 */
public final class MainActivity$5 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$5(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(View v) {
        this.this$0.startActivity(new Intent(this.this$0, PrayerActivity.class));
    }
}
