package com.allevia.quran;

import android.view.View;

public final class MainActivity$7 implements Runnable {
    public final MainActivity this$0;

    public MainActivity$7(MainActivity mainActivity) {
        this.this$0 = mainActivity;
    }

    /**
     * Hides the ad button. It then shows the loaded ad, or starts a load when none is ready.
     */
    @Override
    public final void run() {
        this.this$0.show_ads.setVisibility(View.GONE);
        MainActivity mainActivity = this.this$0;
        if (mainActivity.mInterstial != null) {
            mainActivity.mInterstial.show(this.this$0);
            return;
        }
        mainActivity.initialize_interstitail_ads();
    }
}
