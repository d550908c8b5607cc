package com.allevia.quran;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent success: the stored object is the MainActivity.
 */
public final class MainActivity$$ExternalSyntheticLambda19 implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final Object f$0;

    public MainActivity$$ExternalSyntheticLambda19(Object obj) {
        this.f$0 = obj;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        MainActivity activity = (MainActivity) this.f$0;
        MainActivity$$ExternalSyntheticLambda16 listener = new MainActivity$$ExternalSyntheticLambda16(activity);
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
