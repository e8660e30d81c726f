package com.external.activeandroid.util;

/**
 * Stand-in for ActiveAndroid's Log helper (vendored in the framework): writes to android.util.Log.
 */
public final class Log {
    private static final String TAG = "ActiveAndroid";

    /**
     * These always write, whereas ActiveAndroid's Log writes only while logging is enabled.
     */
    public static int e(String msg) {
        return android.util.Log.e(TAG, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }
}
