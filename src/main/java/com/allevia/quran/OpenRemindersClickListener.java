/*
 * Click listener that starts ReminderActivity through an explicit Intent; the held MainActivity is
 * both the Intent's context and the caller, and no extras or flags are added.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.reminders.ReminderActivity;

/**
 * Opens ReminderActivity over this activity, which is not finished.
 */
public final class OpenRemindersClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenRemindersClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, ReminderActivity.class);
        this.activity.startActivity(intent);
    }
}
