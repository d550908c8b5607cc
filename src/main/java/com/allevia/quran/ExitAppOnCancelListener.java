package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, by back or outside touch, ends the whole process.
 */
public final class ExitAppOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        System.exit(0);
    }
}
