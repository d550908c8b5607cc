package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the exit dialog that shows a promotion
 * ends the whole process with status 0, not just the activity.
 */
public final class PromoDialogCancelListener implements DialogInterface.OnCancelListener {
    public static final PromoDialogCancelListener INSTANCE = new PromoDialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
