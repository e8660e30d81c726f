/*
 * Reports the VIN core's licence state as text, either its end date or an error message, and logs
 * it under the activity's class name.
 */
package com.minovel.utils;

import android.app.Activity;
import android.util.Log;

import com.telnero.vin.VINAPI;

public class OcrUtils {

    /**
     * 读取 VIN 核心的授权信息：已激活时为授权截止日期，否则为错误说明。
     */
    public static String getOcrInfo(Activity activity, VINAPI vinApi) {
        int code = vinApi.getInitCode();
        String info = code == 0 ? "授权截止日期：" + vinApi.VinGetEndTime() : ConstantConfig.getErrorInfo(code);
        Log.i("OcrUtils", activity.getClass().getSimpleName() + " " + info);
        return info;
    }
}
