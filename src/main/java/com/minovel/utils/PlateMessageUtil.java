/*
 * Writes one info log line at plate core start: the package, the licence file, the core version as
 * nVersion "." versionCode, and the device.
 */
package com.minovel.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PlateMessageUtil {

    //记录车牌核心初始化时的设备与 SDK 信息
    public static void logSDKMassage(Context context, int nVersion, String licName, String versionCode) {
        Log.i("PlateSDK", "包名:" + context.getPackageName() + " 授权文件:" + licName + " 核心版本:" + nVersion
                + "." + versionCode + " 设备:" + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
    }
}
