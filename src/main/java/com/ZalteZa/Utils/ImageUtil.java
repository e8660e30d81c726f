/*
 * Shrinks a picture for upload in two stages, a power-of-two subsample while decoding and then an
 * exact bitmap scale, and writes a JPEG copy beside the source. decodeFile serves both the size
 * pass and the pixel pass.
 */
package com.ZalteZa.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image scaling for uploads.
 */
public class ImageUtil {

    /**
     * Scales the image so that its longer side is at most maxSide, writes it as JPEG beside the
     * original ("zoom_" + name) and returns that path. An image that cannot be read or written
     * keeps its own path.
     */
    public static String zoomImage(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size; an unreadable file leaves it at zero or below, so the
        // original path comes back.
        decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return path;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Picks the largest power of two that keeps the decoded image at least maxSide long. For a
        // longer side of 3000 and a maxSide of 1000, 3000/2 = 1500 passes and 3000/4 = 750 stops,
        // so the sample size is 2.
        while (longer / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Continuing the example, the 1500-pixel decode scales by 1000/1500 to 1000. A picture
        // already within maxSide keeps scale 1 but is still written as a copy.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File src = new File(path);
        File out = new File(src.getParentFile(), "zoom_" + src.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return out.getPath();
        } catch (IOException e) {
            return path;
        }
    }

    /**
     * BitmapFactory.decodeFile through a stream of our own: the framework's own close of its file
     * fails on some hosts (Robolectric on Java 17). Null when the file cannot be read.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
