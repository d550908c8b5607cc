/*
 * Finishes the consent flow. When the form is dismissed, or skipped by
 * ConsentUpdateSuccessListener with a null error, it initializes MobileAds if consent allows ad
 * requests. formError is never read, so a form error takes the same path as a normal dismissal.
 */
package com.allevia.quran;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class InitializeAdsAfterConsentListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public InitializeAdsAfterConsentListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        MainActivity mainActivity = this.activity;
        // getAndSet(true) lets only the first dismissal with ad consent initialize MobileAds, even
        // if this listener fires again.
        if (mainActivity.consentInformation.canRequestAds() && !mainActivity.isMobileAdsInitializeCalled.getAndSet(true)) {
            try {
                MobileAds.initialize(mainActivity, AdsInitializationListener.INSTANCE);
                // Ads are muted app-wide. Any exception from either call is swallowed, so the
                // consent flow cannot crash the activity.
                MobileAds.setAppVolume(0.0f);
            } catch (Exception unused) {
            }
        }
    }
}
