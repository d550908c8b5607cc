package com.allevia.quran;

import android.view.View;

public final class MainActivity$16 implements View.OnClickListener {
    public final MainActivity this$0;

    public MainActivity$16(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    /**
     * Finishes the activity first, then dismisses its dialog.
     */
    @Override
    public void onClick(View v) {
        this.this$0.finish();
        this.this$0.dialog.dismiss();
    }
}
