/*
 * Click listener that starts the Subha activity with an explicit Intent built on, and launched
 * from, the held MainActivity, adding no extras or flags.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.sebhah.Subha;

/**
 * Opens the Subha counter over this activity, which stays on the back stack.
 */
public final class OpenSubhaClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenSubhaClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, Subha.class);
        this.activity.startActivity(intent);
    }
}
