/*
 * Shared recognition settings: the folder for captured images, the fractions that place the
 * recognition area, and messages for the cores' error codes.
 */
package com.minovel.utils;

import android.os.Environment;

/**
 * VIN 识别的公共配置：识别图片的保存目录、识别区域比例和核心错误码说明。
 */
public class ConstantConfig {

    //识别图片保存目录
    public static String saveImgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scrm/vin/";

    //竖屏识别区域：预览宽度方向的起止比例
    public static final double TOP_V_SCALE = 0.35;
    /**
     * VinScanRectView draws its frame between these two fractions of its height, for example from
     * 350 to 650 on a view 1000 pixels tall.
     */
    public static final double BUTTOM_V_SCALE = 0.65;
    //横屏识别区域：左右比例和上边距比例（下边距与上边距对称）
    public static final double LEFT_H_SCALE = 0.1;
    public static final double RIGHT_H_SCALE = 0.9;
    public static final double TOP_H_SCALE = 0.35;

    //核心错误码，VIN 与车牌核心共用
    public static final int ERROR_NO_LICENSE = -1;
    public static final int ERROR_INVALID_LICENSE = -2;
    public static final int ERROR_EXPIRED = -3;
    public static final int ERROR_DEVICE = -4;
    public static final int ERROR_PACKAGE = -5;
    public static final int ERROR_NOT_INIT = -10;

    /**
     * Maps a core result code to a user-facing message. 0 means success, and any code not listed
     * gets a generic message that ends with the code itself.
     */
    public static String getErrorInfo(int code) {
        switch (code) {
            case 0:
                return "成功";
            case ERROR_NO_LICENSE:
                return "未找到授权文件，请联系管理员开通识别服务";
            case ERROR_INVALID_LICENSE:
                return "授权文件无效，授权验证未通过";
            case ERROR_EXPIRED:
                return "授权已过期";
            case ERROR_DEVICE:
                return "当前设备未获得授权";
            case ERROR_PACKAGE:
                return "应用包名与授权不符";
            case ERROR_NOT_INIT:
                return "识别核心未初始化";
            default:
                return "未知错误，错误代码：" + code;
        }
    }
}
