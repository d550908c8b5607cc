/*
 * Exit handler tied to MainActivity: a click closes the activity and then dismisses its dialog
 * field.
 */
package com.allevia.quran;

import android.view.View;

public final class PromoExitClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PromoExitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Finishes the activity first, then dismisses its dialog.
     */
    @Override
    public void onClick(View v) {
        this.activity.finish();
        this.activity.dialog.dismiss();
    }
}
