package com.allevia.quran;

import android.view.View;

/**
 * Reapplies the fixed flag set 5894 whenever bit 4 of the reported visibility clears.
 */
public final class MainActivity$1 implements View.OnSystemUiVisibilityChangeListener {
    public final View val$decorView;

    public MainActivity$1(View view) {
        this.val$decorView = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & 4) == 0) {
            this.val$decorView.setSystemUiVisibility(5894);
        }
    }
}
