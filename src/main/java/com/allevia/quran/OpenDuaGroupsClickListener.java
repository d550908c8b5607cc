/*
 * Click listener that starts DuaGroupActivity with an explicit Intent. It leaves MainActivity
 * running, so the dua screen sits above it in the task and no flags or extras are added.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.hisnul_muslim_english.DuaGroupActivity;

/**
 * Opens DuaGroupActivity, using the held MainActivity as the launch context.
 */
public final class OpenDuaGroupsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenDuaGroupsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intent intent = new Intent(mainActivity, DuaGroupActivity.class);
        mainActivity.startActivity(intent);
    }
}
