/*
 * Serves as the listener for a failed consent-information update. Because the error is dropped,
 * neither the consent form nor ad initialization follows from this path.
 */
package com.allevia.quran;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Stateless consent-failure callback.
 */
public final class ConsentUpdateFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public static final ConsentUpdateFailureListener INSTANCE = new ConsentUpdateFailureListener();

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // Consent info update failures are ignored.
    }
}
