package com.allevia.quran;

import android.view.View;

import com.allevia.quran.reading.activity.QuranReadingActivity;

/**
 * Reapplies the immersive full-screen flags whenever the reported visibility has lost
 * SYSTEM_UI_FLAG_FULLSCREEN, that is whenever the system bars come back.
 */
public final class HideSystemBarsListener implements View.OnSystemUiVisibilityChangeListener {
    public final View decorView;

    public HideSystemBarsListener(View decorView) {
        this.decorView = decorView;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.decorView.setSystemUiVisibility(QuranReadingActivity.FULL_SCREEN_FLAGS);
        }
    }
}
