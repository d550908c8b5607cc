package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Only closes the dialog; no preference or activity change.
 */
public final class MainActivity$11 implements DialogInterface.OnClickListener {
    public MainActivity$11() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
