/*
 * Handles MainActivity's exit button by ending the process and dismissing activity.dialog.
 */
package com.allevia.quran;

import android.view.View;

public final class ExitAppClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ExitAppClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Ends the process with status 0; the catch path dismisses the dialog, then exits.
     */
    @Override
    public void onClick(View v) {
        try {
            System.exit(0);
            this.activity.dialog.dismiss();
        } catch (Exception e) {
            // If exit throws, for example a SecurityException, the dialog is dismissed first and
            // exit is tried again.
            this.activity.dialog.dismiss();
            System.exit(0);
        }
    }
}
