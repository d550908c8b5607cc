/*
 * Empty dismiss callback for the consent form, shared as one instance through INSTANCE, so closing
 * the form triggers no follow-up work.
 */
package com.allevia.quran;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

/** No-op dismiss listener for the consent form. */
public final class MainActivityConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public static final MainActivityConsentDismissListener INSTANCE = new MainActivityConsentDismissListener();

    @Override
    public final void onConsentFormDismissed(FormError formError) {
    }
}
