package com.allevia.quran;

import android.util.Log;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbh;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;
import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.CrashlyticsAnalyticsListener;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.concurrent.TimeUnit;

/**
 * The stored object's type depends on which callback this was built for: MainActivity for consent
 * success, AnalyticsDeferredProxy for handle. Calling the other method throws ClassCastException.
 */
public final class MainActivity$$ExternalSyntheticLambda19 implements ConsentInformation.OnConsentInfoUpdateSuccessListener, Deferred.DeferredHandler {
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
        if (zzc.zza(activity).zzb().canRequestAds()) {
            listener.onConsentFormDismissed();
        } else {
            // Load the consent form and show it, then continue with the listener.
            zzbq formLoader = zzc.zza(activity).zzc();
            zzct.zza();
            formLoader.zzb(new zzbg(activity, listener), new zzbh(listener));
        }
    }

    @Override
    public final void handle(Provider provider) {
        AnalyticsDeferredProxy analyticsDeferredProxy = (AnalyticsDeferredProxy) this.f$0;
        Logger.DEFAULT_LOGGER.d("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
        CrashlyticsOriginAnalyticsEventLogger crashlyticsOriginAnalyticsEventLogger = new CrashlyticsOriginAnalyticsEventLogger(analyticsConnector);
        CrashlyticsAnalyticsListener crashlyticsAnalyticsListener = new CrashlyticsAnalyticsListener();
        // Register under the "clx" origin first and fall back to "crash". A non-null handle from
        // the fallback also logs a warning.
        AnalyticsConnector.AnalyticsConnectorHandle handle = analyticsConnector.registerAnalyticsConnectorListener("clx", crashlyticsAnalyticsListener);
        if (handle == null) {
            // 3 is Log.DEBUG, so this line is emitted only when debug logging is enabled for the
            // tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
            }
            handle = analyticsConnector.registerAnalyticsConnectorListener("crash", crashlyticsAnalyticsListener);
            if (handle != null) {
                Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", null);
            }
        }
        if (handle != null) {
            Logger.DEFAULT_LOGGER.d("Registered Firebase Analytics listener.");
            BreadcrumbAnalyticsEventReceiver breadcrumbAnalyticsEventReceiver = new BreadcrumbAnalyticsEventReceiver();
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            BlockingAnalyticsEventLogger blockingAnalyticsEventLogger = new BlockingAnalyticsEventLogger(crashlyticsOriginAnalyticsEventLogger);
            // The swap happens under the proxy's lock, so every breadcrumb handler collected so
            // far is copied to the new receiver before breadcrumbSource and analyticsEventLogger
            // change.
            synchronized (analyticsDeferredProxy) {
                for (BreadcrumbHandler breadcrumbHandler : analyticsDeferredProxy.breadcrumbHandlerList) {
                    breadcrumbAnalyticsEventReceiver.registerBreadcrumbHandler(breadcrumbHandler);
                }
                crashlyticsAnalyticsListener.breadcrumbEventReceiver = breadcrumbAnalyticsEventReceiver;
                crashlyticsAnalyticsListener.crashlyticsOriginEventReceiver = blockingAnalyticsEventLogger;
                analyticsDeferredProxy.breadcrumbSource = breadcrumbAnalyticsEventReceiver;
                analyticsDeferredProxy.analyticsEventLogger = blockingAnalyticsEventLogger;
            }
            return;
        }
        // Both registrations returned null, so the proxy keeps its previous breadcrumbSource and
        // logger.
        Logger.DEFAULT_LOGGER.w("Could not register Firebase Analytics listener; a listener is already registered.", null);
    }
}
