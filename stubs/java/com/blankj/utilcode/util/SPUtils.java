// Stand-in for blankj utilcode's SPUtils: string values in the application's own SharedPreferences file.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Every call builds a new wrapper, where the library keeps one cached instance per file name.
     */
    public static SPUtils getInstance() {
        return new SPUtils(ActivityThread.currentApplication().getSharedPreferences("sp_utils", Context.MODE_PRIVATE));
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
