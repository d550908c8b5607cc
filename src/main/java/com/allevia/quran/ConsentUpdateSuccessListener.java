/*
 * Continues the consent flow once consent information has updated. Both branches end in the same
 * InitializeAdsAfterConsentListener: it is either called at once with a null error or handed to
 * the platform's load-and-show call.
 */
package com.allevia.quran;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent success: asks for consent where needed, then initializes the ads.
 */
public final class ConsentUpdateSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final MainActivity activity;

    public ConsentUpdateSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // A new listener is made for each update. The once-only guard lives in MainActivity's
        // isMobileAdsInitializeCalled, not in this listener.
        InitializeAdsAfterConsentListener listener = new InitializeAdsAfterConsentListener(activity);
        // If ads can already be requested, the form is skipped and the dismissal path runs
        // directly, so MobileAds still gets initialized.
        if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            listener.onConsentFormDismissed(null);
        } else {
            // Load the consent form and show it, then continue with the listener.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
        }
    }
}
