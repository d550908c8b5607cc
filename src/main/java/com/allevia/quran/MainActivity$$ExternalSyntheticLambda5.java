package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the dialog ends the whole process with status 0, not just the activity.
 */
public final class MainActivity$$ExternalSyntheticLambda5 implements DialogInterface.OnCancelListener {
    public static final MainActivity$$ExternalSyntheticLambda5 INSTANCE = new MainActivity$$ExternalSyntheticLambda5();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
