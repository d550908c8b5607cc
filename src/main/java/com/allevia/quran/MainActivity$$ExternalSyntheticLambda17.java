package com.allevia.quran;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * A no-op dismiss listener with no state, so one shared INSTANCE is enough.
 */
public final class MainActivity$$ExternalSyntheticLambda17 implements ConsentForm.OnConsentFormDismissedListener {
    public static final MainActivity$$ExternalSyntheticLambda17 INSTANCE = new MainActivity$$ExternalSyntheticLambda17();

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // Nothing to do when the consent form is dismissed.
    }
}
