package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import com.allevia.quran.reminders.ReminderActivity;

/**
 * Opens ReminderActivity over this activity, which is not finished.
 */
public final class MainActivity$6 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$6(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.this$0, ReminderActivity.class);
        this.this$0.startActivity(intent);
    }
}
