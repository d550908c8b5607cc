package com.allevia.quran;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stateless, so one shared INSTANCE serves every MobileAds.initialize call. The completion status
 * is ignored.
 */
public final class MainActivity$$ExternalSyntheticLambda15 implements OnInitializationCompleteListener {
    public static final MainActivity$$ExternalSyntheticLambda15 INSTANCE = new MainActivity$$ExternalSyntheticLambda15();

    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        // Nothing to do once the ads SDK is initialized.
    }
}
