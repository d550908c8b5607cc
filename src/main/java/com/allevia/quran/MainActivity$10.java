package com.allevia.quran;

import android.content.DialogInterface;

/**
 * Positive choice: stores continue_online as true before loading the offline activity.
 */
public final class MainActivity$10 implements DialogInterface.OnClickListener {
    public final MainActivity this$0;
    public final String val$pckg;

    public MainActivity$10(MainActivity mainActivity, String str) {
        this.this$0 = mainActivity;
        this.val$pckg = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.this$0;
        mainActivity.savePreferences("continue_online", true);
        this.this$0.load_offline_activity(this.val$pckg);
    }
}
