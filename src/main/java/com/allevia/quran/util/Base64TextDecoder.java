/*
 * Rebuilds a Base64 string by cutting fixed spans out of the input, then decodes it as UTF-8 text.
 */
package com.allevia.quran.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class Base64TextDecoder {

    public static String coco(String encodedText) {
        String ret = "";
        String removePre = encodedText.substring(18);
        String sb1 = removePre.substring(0, 15);
        String sb2 = removePre.substring(15).substring(5);
        // Needs at least 52 input characters (18+15+5+14); shorter input throws a
        // StringIndexOutOfBoundsException.
        sb2 = sb2.substring(0, sb2.length() - 14);
        String encodedText2 = sb1 + sb2;
        byte[] decodedText = Base64.decode(encodedText2, 0);

        try {
            ret = new String(decodedText, StandardCharsets.UTF_8);
        } catch (Throwable t) {
        }
        return ret;
    }
}
