/*
 * Click handler with two modes chosen by classId. Id 0 relaunches a DownloadActivity with a copy
 * of its intent while toRestart is set. Any other id dismisses MainActivity's dialog and finishes
 * that activity.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.MainActivity;

public final class RetryOrDismissClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public RetryOrDismissClickListener(AppCompatActivity appCompatActivity, int i) {
        this.classId = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.classId) {
            case 0:
                DownloadActivity downloadActivity = (DownloadActivity)this.activity;
                if (downloadActivity.toRestart) {
                    Intent i = new Intent(downloadActivity.getIntent());
                    downloadActivity.finish();
                    downloadActivity.startActivity(i);
                }
                break;
            default:
                // The cast requires a MainActivity, and its dialog must be non-null for dismiss to
                // succeed before finish runs.
                MainActivity mainActivity = (MainActivity)this.activity;
                mainActivity.dialog.dismiss();
                mainActivity.finish();
        }
    }
}
