/*
 * Like the contact confirm listener, it casts the held activity to MainActivity on every click,
 * and onClick ignores classId.
 */
package com.solravia.data.google;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.MainActivity;

/**
 * Share dialog confirm on MainActivity: shares the app, then closes the dialog and the screen.
 */
public final class ShareConfirmClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public ShareConfirmClickListener(AppCompatActivity appCompatActivity, int i) {
        this.classId = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity mainActivity = (MainActivity) this.activity;
        // Sharing starts while the activity is still running, and the dialog is dismissed before
        // finish, so it does not outlive its window.
        mainActivity.onshare1();
        mainActivity.dialog.dismiss();
        mainActivity.finish();
    }
}
