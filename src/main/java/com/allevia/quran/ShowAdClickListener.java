/*
 * Click listener that defers showing an interstitial ad by posting a ShowInterstitialRunnable to
 * the main looper.
 */
package com.allevia.quran;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class ShowAdClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ShowAdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Runs ShowInterstitialRunnable on the main thread 1000 ms after the click, not immediately.
        new Handler(Looper.getMainLooper()).postDelayed(new ShowInterstitialRunnable(this.activity), 1000L);
    }
}
