// Stand-in for RxTool's RxPhotoTool: the file path behind a file:// or content:// uri.
package com.vondear.rxtool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class RxPhotoTool {

    private RxPhotoTool() {
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String[] columns = {MediaStore.Images.ImageColumns.DATA};
        try (Cursor c = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int index = c.getColumnIndex(columns[0]);
                return index < 0 ? null : c.getString(index);
            }
        }
        return null;
    }
}
