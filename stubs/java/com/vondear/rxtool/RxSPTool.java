// Stand-in for RxTool's RxSPTool: int values in its own SharedPreferences file (-1 when absent).
package com.vondear.rxtool;

import android.content.Context;
import android.content.SharedPreferences;

public final class RxSPTool {

    private RxSPTool() {
    }

    public static int getInt(Context context, String key) {
        return sp(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("rx_sp", Context.MODE_PRIVATE);
    }
}
