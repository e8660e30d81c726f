/*
 * Delegates to StreamUtil, which copies the named asset into the cache directory.
 */
package com.minovel.utils;

import android.content.Context;

public class PlateStreamUtil {

    //车牌核心的模型文件同样复制到缓存目录
    public static void initLicenseFile(Context context, String name) {
        StreamUtil.initLicenseFile(context, name);
    }
}
