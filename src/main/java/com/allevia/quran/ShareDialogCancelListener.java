package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the exit dialog that offers sharing
 * ends the whole process with status 0, not just the activity.
 */
public final class ShareDialogCancelListener implements DialogInterface.OnCancelListener {
    public static final ShareDialogCancelListener INSTANCE = new ShareDialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
