// Stand-in for blankj utilcode's ImageUtils: saves a bitmap into the public Pictures folder.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** Returns the written file, or null when it could not be written. */
    public static File save2Album(Bitmap src, Bitmap.CompressFormat format) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ActivityThread.currentApplication().getPackageName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String ext = format == Bitmap.CompressFormat.JPEG ? "jpg" : format == Bitmap.CompressFormat.PNG ? "png" : "webp";
        File file = new File(dir, System.currentTimeMillis() + "." + ext);
        try (OutputStream os = new FileOutputStream(file)) {
            if (!src.compress(format, 100, os)) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        // Unlike utilcode's save2Album, which also registers the saved picture with the media
        // store, this stub only writes the file.
        return file;
    }
}
