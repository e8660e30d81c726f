// Stand-in for the uCrop library's crop screen: crops the source image centred to the requested
// aspect ratio (upright by its EXIF orientation), scales it to fit the max size, writes a JPEG to
// the destination and finishes with RESULT_OK and the output uri (RESULT_CANCELED when it cannot).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri src = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri dst = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(src, dst, in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0), in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, dst));
        } catch (Exception e) {
            Log.e("UCrop", "crop failed: " + src, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri src, Uri dst, float ax, float ay, int maxW, int maxH) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream is = open(src)) {
            BitmapFactory.decodeStream(is, null, opts);
        }
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("not an image");
        }
        int sample = 1;
        while (maxW > 0 && maxH > 0 && opts.outWidth / (sample * 2) >= 2 * maxW && opts.outHeight / (sample * 2) >= 2 * maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp;
        try (InputStream is = open(src)) {
            bmp = BitmapFactory.decodeStream(is, null, opts);
        }
        if (bmp == null) {
            throw new IOException("not an image");
        }
        int degrees = 0;
        try (InputStream is = open(src)) {
            int o = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            Log.w("UCrop", "no EXIF orientation: " + src);
        }
        if (degrees != 0) {
            Matrix r = new Matrix();
            r.postRotate(degrees);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), r, true);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int cw = w;
        int ch = h;
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) {
                cw = Math.max(1, Math.round(h * ax / ay));
            } else {
                ch = Math.max(1, Math.round(w * ay / ax));
            }
        }
        float scale = 1f;
        if (maxW > 0 && maxH > 0) {
            scale = Math.min(1f, Math.min(maxW / (float) cw, maxH / (float) ch));
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        Bitmap out = Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, cw, ch, m, true);
        if (ContentResolver.SCHEME_FILE.equals(dst.getScheme())) {
            File parent = new File(dst.getPath()).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        try (OutputStream os = ContentResolver.SCHEME_FILE.equals(dst.getScheme())
                ? new FileOutputStream(dst.getPath()) : getContentResolver().openOutputStream(dst)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("cannot write " + dst);
            }
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream is = getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("cannot open " + uri);
        }
        return is;
    }
}
