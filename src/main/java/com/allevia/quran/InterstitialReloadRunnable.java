/*
 * Posted by both interstitial callbacks, it reaches MainActivity through the load callback it
 * holds.
 */
package com.allevia.quran;

import android.view.View;

/**
 * Runs one second after an ad closes, or five seconds after a failed load: hides the ad button
 * and loads a fresh interstitial.
 */
public final class InterstitialReloadRunnable implements Runnable {
    public final InterstitialLoadCallback loadCallback;

    public InterstitialReloadRunnable(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // The button is hidden first, so it does not stay showing for an ad that was already used
        // or never loaded.
        this.loadCallback.activity.show_ads.setVisibility(View.GONE);
        this.loadCallback.activity.initialize_interstitail_ads();
    }
}
