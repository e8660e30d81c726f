/*
 * Creates the single PaySDK on the first call, using the application context so it outlives any
 * activity.
 */
package com.veltarex.scrm.paysdk;

import android.content.Context;

public class PaySDKFactory {
    private static PaySDK instance;

    public static synchronized PaySDK getInstance(Context ctx) {
        if (instance == null) {
            instance = new PaySDK(ctx.getApplicationContext());
        }
        return instance;
    }
}
