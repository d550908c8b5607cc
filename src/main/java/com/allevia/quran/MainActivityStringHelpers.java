/*
 * Helpers that return a read-only snapshot of a map and build a bundle string from a preference
 * key passed through Base64TextDecoder.coco, followed by a tail.
 */
package com.allevia.quran;

import android.os.Bundle;

import com.allevia.quran.util.Base64TextDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Helpers for MainActivity string and collection operations. */
public final class MainActivityStringHelpers {

    public static Map unmodifiableCopy(HashMap ipMap) {
        // Copying first means later changes to ipMap do not show through the returned view.
        return Collections.unmodifiableMap(new HashMap(ipMap));
    }

    public static void appendDecodedAndPut(
            String preferenceKey,
            StringBuilder stringBuilder,
            String tail,
            Bundle bundle,
            String bundleKey) {
        // Appends to whatever the builder already holds, so its existing content becomes the
        // prefix of the stored string.
        stringBuilder.append(Base64TextDecoder.coco(preferenceKey));
        stringBuilder.append(tail);
        bundle.putString(bundleKey, stringBuilder.toString());
    }
}
