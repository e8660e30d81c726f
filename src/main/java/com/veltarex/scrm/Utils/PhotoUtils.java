/*
 * Decodes a photo in two passes, first reading only its dimensions and then the pixels at a
 * power-of-two sample size. It can also save the reduced result as a JPEG in the cache folder for
 * later upload.
 */
package com.veltarex.scrm.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ZalteZa.Utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads photos at a size fit for upload and recognition (longer side at most 1280 pixels).
 */
public class PhotoUtils {
    private static final int MAX_SIDE = 1280;

    /** The photo, read with the smallest power-of-two reduction that brings its longer side to MAX_SIDE or less. */
    public static Bitmap revitionImageSizeToBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtil.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sample = 1;
        // Doubles the sample until the reduced longer side fits. A 4000×3000 photo tries 1 (4000),
        // then 2 (2000), then 4 (1000), giving about 1000×750; a photo whose longer side is
        // exactly 1280 keeps sample 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = ImageUtil.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot read image: " + path);
        }
        return bitmap;
    }

    /** Writes the reduced photo as JPEG to the app's cache folder and returns its path. */
    public static String revitionImageSize(String path, Context context) throws IOException {
        Bitmap bitmap = revitionImageSizeToBitmap(path);
        // The cache name keeps only the source file's name, so two photos with the same name in
        // different folders overwrite each other. The output is always JPEG, whatever extension
        // the name carries.
        File out = new File(context.getCacheDir(), "revision_" + new File(path).getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        return out.getPath();
    }
}
