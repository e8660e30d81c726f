// Stand-in for AQuery's AQUtility (the framework's vendored copy): the debug switch.
package com.external.androidquery.util;

import android.util.Log;

public class AQUtility {
    private static boolean debug = false;

    public static void setDebug(boolean debug) {
        AQUtility.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(Object msg) {
        if (debug) {
            Log.w("AQuery", String.valueOf(msg));
        }
    }
}
