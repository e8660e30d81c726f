// Stand-in for the RxTool library's entry point: keeps the application context.
package com.vondear.rxtool;

import android.content.Context;

public final class RxTool {

    private static Context context;

    private RxTool() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
