/*
 * Turns Base64 text back into UTF-8 text and reports malformed input as a checked exception.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text decoding.
 */
public class Base64Util {

    /** Decodes Base64 to UTF-8 text; null or "" gives "". */
    public static String decode(String encoded) throws Base64DecoderException {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            // The message carries the rejected input, and the cause keeps the decoder's own error.
            throw new Base64DecoderException("bad base64: " + encoded, e);
        }
    }
}
