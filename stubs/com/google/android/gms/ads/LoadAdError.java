/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the members the app calls.
 * Every load delivers a blank ad (no network, empty texts, no image) on the main thread.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * The SDK's LoadAdError also carries a domain, a cause and response info; this stub keeps only
     * the code and the message.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
