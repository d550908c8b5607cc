package com.allevia.quran;

import android.view.View;

/**
 * Retry step after a failed load: hides the button and requests a new interstitial.
 */
public final class InterstitialRetryRunnable implements Runnable {
    public final InterstitialLoadCallback loadCallback;

    public InterstitialRetryRunnable(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        this.loadCallback.activity.show_ads.setVisibility(View.GONE);
        this.loadCallback.activity.initialize_interstitail_ads();
    }
}
