/*
 * Follows one interstitial through showing. InterstitialLoadCallback.onAdLoaded attaches it, and
 * it reaches MainActivity through that callback. Showing clears mInterstial, and dismissal posts
 * an InterstitialReloadRunnable that hides the button and requests the next ad.
 */
package com.allevia.quran;

import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A shown ad is dropped at once so it is never shown twice. Reloading waits one second after
 * dismissal.
 */
public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final InterstitialLoadCallback loadCallback;

    public InterstitialShowCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        this.loadCallback.activity.mInterstial = null;
    }

    /**
     * A show failure leaves mInterstial and the ad button as they are.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        new Handler().postDelayed(new InterstitialReloadRunnable(this.loadCallback), 1000);
    }
}
