package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the exit dialog that asks for a rating
 * ends the whole process with status 0, not just the activity.
 */
public final class RateDialogCancelListener implements DialogInterface.OnCancelListener {
    public static final RateDialogCancelListener INSTANCE = new RateDialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
