/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the members the app calls.
 * Every load delivers a blank ad (no network, empty texts, no image) on the main thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
