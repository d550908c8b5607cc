/*
 * Supplies the completion callback that InitializeAdsAfterConsentListener passes to
 * MobileAds.initialize. The callback has no effect, so nothing in the app waits on it.
 */
package com.allevia.quran;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stateless, so one shared INSTANCE serves every MobileAds.initialize call. The completion status
 * is ignored.
 */
public final class AdsInitializationListener implements OnInitializationCompleteListener {
    public static final AdsInitializationListener INSTANCE = new AdsInitializationListener();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // Nothing to do once the ads SDK is initialized.
    }
}
