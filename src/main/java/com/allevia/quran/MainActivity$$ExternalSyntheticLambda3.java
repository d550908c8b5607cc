package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Cancelling the dialog ends the whole process with status 0, not just the activity.
 */
public final class MainActivity$$ExternalSyntheticLambda3 implements DialogInterface.OnCancelListener {
    public static final MainActivity$$ExternalSyntheticLambda3 INSTANCE = new MainActivity$$ExternalSyntheticLambda3();

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        System.exit(0);
    }
}
