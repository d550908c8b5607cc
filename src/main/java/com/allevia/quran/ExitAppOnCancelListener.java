/*
 * Holds no state, so one INSTANCE can be set as the cancel listener on any number of dialogs.
 */
package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling an exit dialog (rate, share, contact or promotion), by back or outside touch, ends
 * the whole process with status 0, not just the activity.
 */
public final class ExitAppOnCancelListener implements DialogInterface.OnCancelListener {
    public static final ExitAppOnCancelListener INSTANCE = new ExitAppOnCancelListener();

    @Override
    public final void onCancel(DialogInterface dialog) {
        System.exit(0);
    }
}
