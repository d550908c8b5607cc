package com.allevia.quran;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.allevia.hwarch.R;
import com.allevia.quran.lestining.b_q_online;

/**
 * name is the tab passed through to the offline screen or the caution dialog's buttons.
 */
public final class MainActivity$$ExternalSyntheticLambda14 implements View.OnClickListener {
    public final MainActivity activity;
    public final String name;

    public MainActivity$$ExternalSyntheticLambda14(MainActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        String tab = this.name;
        // When b_online_working is false, a stored "continue_online" skips the caution dialog. It
        // defaults to false, so the warning shows until it is saved.
        if (!App.b_online_working) {
            if (mainActivity.sharedPreferences.getBoolean("continue_online", false)) {
                mainActivity.load_offline_activity(tab);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                String string = mainActivity.getString(R.string.caution);
                builder.setTitle(string);
                String string2 = mainActivity.getString(R.string.online_caution_msg);
                builder.setMessage(string2);
                builder.setPositiveButton(mainActivity.getString(R.string.Ok), new MainActivity$9(mainActivity, tab));
                builder.setNegativeButton(mainActivity.getString(R.string.online_caution_continue_dont_ask), new MainActivity$10(mainActivity, tab));
                // OK and "continue, don't ask" both receive the tab. The neutral button receives
                // nothing.
                builder.setNeutralButton(mainActivity.getString(R.string.back_to_main_menue), new MainActivity$11());
                builder.create().show();
            }
        } else {
            // When b_online_working is true, b_q_online starts and the tab is not used.
            Intent intent = new Intent(mainActivity, b_q_online.class);
            // The running player is brought to the front rather than started empty.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainActivity.startActivity(intent);
        }
    }
}
