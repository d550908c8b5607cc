package com.allevia.quran;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * Stateless consent-failure callback.
 */
public final class MainActivity$$ExternalSyntheticLambda18 implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public static final MainActivity$$ExternalSyntheticLambda18 INSTANCE = new MainActivity$$ExternalSyntheticLambda18();
    public static final MainActivity$$ExternalSyntheticLambda18 INSTANCE$2 = new MainActivity$$ExternalSyntheticLambda18();

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // Consent info update failures are ignored.
    }
}
