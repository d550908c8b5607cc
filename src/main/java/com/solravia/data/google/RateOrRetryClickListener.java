/*
 * Click handler whose branch depends on classId. Id 0 treats the activity as DownloadActivity and
 * relaunches it with a copy of its intent while toRestart is set. Any other id treats it as
 * MainActivity and runs the rate flow. Both casts fail with ClassCastException if the id and
 * activity type don't match.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.quran.MainActivity;

public final class RateOrRetryClickListener implements View.OnClickListener {
    public final int classId;
    public final AppCompatActivity activity;

    public RateOrRetryClickListener(AppCompatActivity appCompatActivity, int i) {
        this.classId = i;
        this.activity = appCompatActivity;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 picks the download branch; all other values, negative ones included, fall to
        // default.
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
                MainActivity mainActivity = (MainActivity)this.activity;
                try {
                    // Records the press in the "rate_key" preference before calling ratee(). Any
                    // exception in these steps sends the user to the web store page instead, and
                    // the dialog is dismissed and the activity finished on either path.
                    mainActivity.rate_pressed = true;
                    mainActivity.savePreferences("rate_key", mainActivity.rate_pressed);
                    mainActivity.ratee();
                    mainActivity.finish();
                    mainActivity.dialog.dismiss();
                } catch (Exception e) {
                    StringBuilder stringBuilder = new StringBuilder("http://play.google.com/store/apps/details?id=");
                    stringBuilder.append(mainActivity.getPackageName());
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString())));
                    mainActivity.dialog.dismiss();
                    mainActivity.finish();
                }
        }
    }
}
