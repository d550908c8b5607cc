package com.allevia.quran;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Load callback: keeps the loaded ad, shows the button, and attaches the show callback.
 */
public final class MainActivity$19 extends InterstitialAdLoadCallback {
    public final MainActivity this$0;

    public MainActivity$19(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        this.this$0.mInterstial = interstitialAd;
        this.this$0.show_ads.setVisibility(View.VISIBLE);
        this.this$0.mInterstial.setFullScreenContentCallback(new MainActivity$19$1(this));
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        this.this$0.mInterstial = null;
        this.this$0.interstitial_failed_counter--;
        if (App.isConnected(this.this$0) && this.this$0.interstitial_failed_counter > 0) {
            new Handler().postDelayed(new MainActivity$19$2(this), 5000);
        }
    }
}
