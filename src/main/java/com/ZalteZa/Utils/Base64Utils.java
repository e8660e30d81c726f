/*
 * Thin wrappers over android.util.Base64: encode gives one unwrapped line, and decode uses the
 * default flags.
 */
package com.ZalteZa.Utils;

import android.util.Base64;

/** Standard Base64 on one line, as the server reads it. */
public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
