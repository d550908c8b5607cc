package com.allevia.quran;

import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * A shown ad is dropped at once so it is never shown twice. Reloading waits one second after
 * dismissal.
 */
public final class MainActivity$19$1 extends FullScreenContentCallback {
    public final MainActivity$19 this$0;

    public MainActivity$19$1(MainActivity$19 mainActivity19) {
        this.this$0 = mainActivity19;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        this.this$0.this$0.mInterstial = null;
    }

    /**
     * A show failure leaves mInterstial and the ad button as they are.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        new Handler().postDelayed(new MainActivity$19$1$1(this), 1000);
    }
}
