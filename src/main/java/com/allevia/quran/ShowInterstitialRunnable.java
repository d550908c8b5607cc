/*
 * Main-thread task posted by ShowAdClickListener that acts on MainActivity's interstitial state.
 */
package com.allevia.quran;

import android.view.View;

public final class ShowInterstitialRunnable implements Runnable {
    public final MainActivity activity;

    public ShowInterstitialRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Hides the ad button. It then shows the loaded ad, or starts a load when none is ready.
     */
    @Override
    public final void run() {
        // show_ads is hidden before the null check, so it disappears in both branches.
        this.activity.show_ads.setVisibility(View.GONE);
        if (this.activity.mInterstial != null) {
            this.activity.mInterstial.show(this.activity);
            return;
        }
        this.activity.initialize_interstitail_ads();
    }
}
