/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the members the app calls.
 * Every load delivers a blank ad (no network, empty texts, no image) on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, its height a sixth of the width (at least 50 dp). */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        // The SDK works out the height from the device screen through the context; here the
        // context is unused and only the width counts.
        return new AdSize(width, Math.max(50, width / 6));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
