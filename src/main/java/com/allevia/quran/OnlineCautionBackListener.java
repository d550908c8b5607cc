/*
 * Handles the neutral back button of the online caution dialog. It holds no reciter key and loads
 * nothing.
 */
package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Only closes the dialog; no preference or activity change.
 */
public final class OnlineCautionBackListener implements DialogInterface.OnClickListener {
    public OnlineCautionBackListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
