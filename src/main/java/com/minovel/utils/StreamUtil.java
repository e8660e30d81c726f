/*
 * Copies a named asset into the app's cache directory under the same name, where the recognition
 * cores read it.
 */
package com.minovel.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    /**
     * 把 assets 下的授权/模型文件复制到缓存目录，识别核心从那里读取；assets 中没有的文件记录日志后跳过。
     */
    public static void initLicenseFile(Context context, String name) {
        InputStream is;
        try {
            is = context.getAssets().open(name);
        } catch (IOException e) {
            Log.w("StreamUtil", "assets 中没有 " + name + "，已跳过");
            // A missing asset is logged as a warning and nothing is written.
            return;
        }
        // An existing file of that name is overwritten.
        File file = new File(context.getCacheDir(), name);
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        } catch (IOException e) {
            // A copy failure is logged and not rethrown; the input stream is still closed in the
            // finally below.
            Log.e("StreamUtil", "复制 " + name + " 失败", e);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
}
