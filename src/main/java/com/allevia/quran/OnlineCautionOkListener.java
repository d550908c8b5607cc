/*
 * Handles the positive button of the caution dialog built by OnlineSectionClickListener. Since
 * nothing is saved, the next tap shows the caution again while b_online_working is false.
 */
package com.allevia.quran;

import android.content.DialogInterface;

public final class OnlineCautionOkListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String reciterKey;

    public OnlineCautionOkListener(MainActivity mainActivity, String reciterKey) {
        this.activity = mainActivity;
        this.reciterKey = reciterKey;
    }

    /**
     * OK: loads the reciter's suras without saving continue_online.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.load_offline_activity(this.reciterKey);
    }
}
