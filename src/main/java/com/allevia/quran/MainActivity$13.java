package com.allevia.quran;

import android.view.View;

public final class MainActivity$13 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$13(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    /**
     * Ends the process with status 0; the catch path dismisses the dialog, then exits.
     */
    @Override
    public void onClick(View v) {
        try {
            System.exit(0);
            this.this$0.dialog.dismiss();
        } catch (Exception e) {
            this.this$0.dialog.dismiss();
            System.exit(0);
        }
    }
}
