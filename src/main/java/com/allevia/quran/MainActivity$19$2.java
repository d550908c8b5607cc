package com.allevia.quran;

import android.view.View;

/**
 * Retry step after a failed load: hides the button and requests a new interstitial.
 */
public final class MainActivity$19$2 implements Runnable {
    public final MainActivity$19 this$0;

    public MainActivity$19$2(MainActivity$19 mainActivity19) {
        this.this$0 = mainActivity19;
    }

    @Override
    public final void run() {
        this.this$0.this$0.show_ads.setVisibility(View.GONE);
        this.this$0.this$0.initialize_interstitail_ads();
    }
}
