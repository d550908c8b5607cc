package com.allevia.quran;

import android.content.DialogInterface;

public final class MainActivity$9 implements DialogInterface.OnClickListener {
    public final MainActivity this$0;
    public final String val$pckg;

    public MainActivity$9(MainActivity mainActivity, String str) {
        this.this$0 = mainActivity;
        this.val$pckg = str;
    }

    /**
     * Negative choice: loads the offline activity without saving continue_online.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.load_offline_activity(this.val$pckg);
    }
}
