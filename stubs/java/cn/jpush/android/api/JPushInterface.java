// Stand-in for the JPush SDK's entry point. There is no push service here: init only logs, and
// messages reach the app's receiver only as broadcasts of ACTION_MESSAGE_RECEIVED with these extras.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public final class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * This only logs when debug mode is on, whereas the real SDK's init registers the app with the
     * push service.
     */
    public static void init(Context context) {
        if (debug) {
            Log.d("JPush", "no push service in this build: " + context.getPackageName());
        }
    }
}
