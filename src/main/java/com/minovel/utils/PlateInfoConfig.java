/*
 * Global, mutable settings for plate recognition; the error messages come from ConstantConfig.
 */
package com.minovel.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 车牌识别的配置：识别图片保存目录、日志、保存图片、是否使用 TF 卡授权，以及错误码说明。
 */
public class PlateInfoConfig {

    //识别图片保存目录，以 "/" 结尾
    public static String saveImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scrm/plate/";
    //初始化时是否记录 SDK 信息
    public static boolean isLogMessage = true;
    //识别成功后是否保存车牌图片
    public static boolean isSaveImage = true;
    //是否从 TF 卡读取授权
    public static boolean isTFCardAult = false;

    /**
     * Moves the image folder into the app's private files directory; it takes effect only if it
     * runs before saveImagePath is read.
     */
    public static void saveImagePath(Context context) {
        saveImagePath = context.getFilesDir().getAbsolutePath() + "/plate/";
    }

    public static String getErrorInfo(int code) {
        return ConstantConfig.getErrorInfo(code);
    }
}
