/*
 * Callback handed to the consent SDK wherever a form dismissal listener is required; it ignores
 * its formError argument, whether that is null or set.
 */
package com.allevia.quran;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/**
 * A no-op dismiss listener with no state, so one shared INSTANCE is enough.
 */
public final class PrivacyOptionsDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public static final PrivacyOptionsDismissListener INSTANCE = new PrivacyOptionsDismissListener();

    @Override
    public final void onConsentFormDismissed(FormError formError) {
        // Nothing to do when the consent form is dismissed.
    }
}
