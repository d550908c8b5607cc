/*
 * Keeps a decor view in immersive full screen by acting as its system UI visibility listener.
 */
package com.allevia.quran;

import android.view.View;

/**
 * Reapplies the immersive full-screen flags whenever the reported visibility has lost
 * SYSTEM_UI_FLAG_FULLSCREEN, that is whenever the system bars come back.
 */
public final class HideSystemBarsListener implements View.OnSystemUiVisibilityChangeListener {
    /** Full screen with the system bars hidden until the user swipes them back in. */
    public static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public final View decorView;

    public HideSystemBarsListener(View decorView) {
        this.decorView = decorView;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // For example, a swipe that reveals the status bar reports a visibility without the
        // fullscreen bit, so the masked value is 0 and the flags are set again. While the bars
        // stay hidden the bit is set and nothing happens.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            this.decorView.setSystemUiVisibility(FULL_SCREEN_FLAGS);
        }
    }
}
