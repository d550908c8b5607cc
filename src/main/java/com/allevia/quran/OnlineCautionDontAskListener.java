/*
 * Handles the negative button of the caution dialog built by OnlineSectionClickListener. Once
 * continue_online is saved, later taps on the online section skip the dialog and load the
 * reciter's suras directly.
 */
package com.allevia.quran;

import android.content.DialogInterface;

/**
 * "Continue, don't ask again": stores continue_online as true before loading the reciter's suras.
 */
public final class OnlineCautionDontAskListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String reciterKey;

    public OnlineCautionDontAskListener(MainActivity mainActivity, String reciterKey) {
        this.activity = mainActivity;
        this.reciterKey = reciterKey;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.savePreferences("continue_online", true);
        this.activity.load_offline_activity(this.reciterKey);
    }
}
