/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the members the app calls.
 * Every load delivers a blank ad (no network, empty texts, no image) on the main thread.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * The SDK's AdError constructor also takes an error domain; this stub keeps only the code and
     * the message.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
