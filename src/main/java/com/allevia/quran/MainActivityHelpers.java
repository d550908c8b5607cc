/*
 * Static helpers that mix a class name's hash with a salt, write two strings into a Bundle before
 * handing back a fresh StringBuilder, and wrap one class-to-value pair in a HashMap.
 */
package com.allevia.quran;

import android.os.Bundle;

import java.util.HashMap;

/** Small helpers for MainActivity bundle, hash and map building. */
public final class MainActivityHelpers {

    /**
     * Salt is added before multiplying, so hashMix("", 3, 5) gives (0 + 3) * 5 = 15; int overflow
     * wraps silently.
     */
    public static int hashMix(String className, int salt, int factor) {
        return (className.hashCode() + salt) * factor;
    }

    public static StringBuilder putPairAndNewBuilder(
            Bundle bundle, String k1, String v1, String k2, String v2) {
        bundle.putString(k1, v1);
        bundle.putString(k2, v2);
        return new StringBuilder();
    }

    public static HashMap singletonMap(Class key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }
}
