package com.allevia.quran;

import android.view.View;

public final class InterstitialReloadRunnable implements Runnable {
    public final InterstitialShowCallback showCallback;

    public InterstitialReloadRunnable(InterstitialShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    /**
     * Runs one second after an ad closes: hides the ad button and loads a fresh interstitial.
     */
    @Override
    public final void run() {
        this.showCallback.loadCallback.activity.show_ads.setVisibility(View.GONE);
        this.showCallback.loadCallback.activity.initialize_interstitail_ads();
    }
}
