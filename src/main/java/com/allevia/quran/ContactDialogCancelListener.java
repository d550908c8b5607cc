package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the exit dialog that asks for contact
 * ends the whole process with status 0, not just the activity.
 */
public final class ContactDialogCancelListener implements DialogInterface.OnCancelListener {
    public static final ContactDialogCancelListener INSTANCE = new ContactDialogCancelListener();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
