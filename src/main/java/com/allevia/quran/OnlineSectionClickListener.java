/*
 * Opens the online section from MainActivity. When App.b_online_working is false, it reaches the
 * reciter's suras through load_offline_activity. That happens directly once continue_online is
 * saved, or otherwise after a caution dialog whose three buttons use the OK, don't-ask and back
 * listeners. When it is true, it brings b_q_online forward instead.
 */
package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.allevia.hwarch.R;
import com.allevia.quran.lestining.b_q_online;

/**
 * reciterKey is the reciter (the app's flavour) whose suras open, directly or through the caution
 * dialog's buttons.
 */
public final class OnlineSectionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String reciterKey;

    public OnlineSectionClickListener(MainActivity activity, String reciterKey) {
        this.activity = activity;
        this.reciterKey = reciterKey;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // When b_online_working is false, a stored "continue_online" skips the caution dialog. It
        // defaults to false, so the warning shows until it is saved.
        if (!App.b_online_working) {
            // This reads MainActivity's sharedPreferences, so the skip works only if
            // savePreferences writes "continue_online" to this same store.
            if (mainActivity.sharedPreferences.getBoolean("continue_online", false)) {
                mainActivity.load_offline_activity(this.reciterKey);
            } else {
                // The dialog is rebuilt on every click. Its listeners hold mainActivity and the
                // key, so a choice acts on the activity that showed it.
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setTitle(mainActivity.getString(R.string.caution));
                builder.setMessage(mainActivity.getString(R.string.online_caution_msg));
                builder.setPositiveButton(mainActivity.getString(R.string.Ok), new OnlineCautionOkListener(mainActivity, this.reciterKey));
                builder.setNegativeButton(mainActivity.getString(R.string.online_caution_continue_dont_ask), new OnlineCautionDontAskListener(mainActivity, this.reciterKey));
                // OK and "continue, don't ask" both receive the reciter key. The neutral button receives
                // nothing.
                builder.setNeutralButton(mainActivity.getString(R.string.back_to_main_menue), new OnlineCautionBackListener());
                builder.create().show();
            }
        } else {
            // When b_online_working is true, b_q_online starts and the reciter key is not used.
            Intent intent = new Intent(mainActivity, b_q_online.class);
            // The running player is brought to the front rather than started empty.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainActivity.startActivity(intent);
        }
    }
}
