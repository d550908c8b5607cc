/*
 * Every click casts the held activity to MainActivity, so this listener works only on that screen.
 * classId is stored but onClick never reads it.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.Email;
import com.allevia.quran.MainActivity;

/**
 * Contact dialog confirm on MainActivity: records the press, opens the feedback form and closes.
 */
public final class ContactConfirmClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public ContactConfirmClickListener(AppCompatActivity appCompatActivity, int i) {
        this.classId = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity mainActivity = (MainActivity) this.activity;
        mainActivity.contact_pressed = true;
        // The flag is saved before the screen finishes, so it is still set on the next launch; the
        // exit rotation test relies on it to skip the contact dialog.
        mainActivity.savePreferences("contact_pressed", mainActivity.contact_pressed);
        mainActivity.startActivity(new Intent(mainActivity, Email.class));
        mainActivity.dialog.dismiss();
        mainActivity.finish();
    }
}
