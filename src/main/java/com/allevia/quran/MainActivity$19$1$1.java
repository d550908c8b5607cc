package com.allevia.quran;

import android.view.View;

public final class MainActivity$19$1$1 implements Runnable {
    public final MainActivity$19$1 this$1;

    public MainActivity$19$1$1(MainActivity$19$1 mainActivity19$1) {
        this.this$1 = mainActivity19$1;
    }

    /**
     * Runs one second after an ad closes: hides the ad button and loads a fresh interstitial.
     */
    @Override
    public final void run() {
        this.this$1.this$0.this$0.show_ads.setVisibility(View.GONE);
        this.this$1.this$0.this$0.initialize_interstitail_ads();
    }
}
