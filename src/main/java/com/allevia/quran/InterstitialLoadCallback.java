/*
 * Handles the result of loading an interstitial for MainActivity. A success stores the ad in
 * mInterstial and shows the ad button. A failure clears mInterstial and retries after five seconds
 * while the device is connected and retries remain.
 */
package com.allevia.quran;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Load callback: keeps the loaded ad, shows the button, and attaches the show callback.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final MainActivity activity;

    public InterstitialLoadCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        this.activity.mInterstial = interstitialAd;
        this.activity.show_ads.setVisibility(View.VISIBLE);
        this.activity.mInterstial.setFullScreenContentCallback(new InterstitialShowCallback(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        this.activity.mInterstial = null;
        // Each failure uses up one retry. For example, a counter of 3 reloads after the first two
        // failures and stops at the third, when the counter reaches 0.
        this.activity.interstitial_failed_counter--;
        if (App.isConnected(this.activity) && this.activity.interstitial_failed_counter > 0) {
            new Handler().postDelayed(new InterstitialReloadRunnable(this), 5000);
        }
    }
}
