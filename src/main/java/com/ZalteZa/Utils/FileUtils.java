/*
 * Resolves a Uri to a device path. File Uris give their own path, and documents from the external
 * storage and media providers are mapped through their document id. Other content Uris are queried
 * for their data column, and every remaining case yields null.
 */
package com.ZalteZa.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked file's Uri into a path on the device, or null when it has none.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The id is split at every colon, so an id with more than one colon fails both length
            // checks and reaches the null below.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length == 2) {
                // Only the primary volume maps, so "primary:DCIM/a.jpg" becomes the external
                // storage directory plus "/DCIM/a.jpg".
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                // Every type except video and audio goes to images, so "image:42" looks up row 42
                // of the images table.
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return dataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return dataColumn(context, uri, null, null);
    }

    /**
     * Returns the data column of the first row, or null when there is no cursor, no row or any
     * exception; the cursor is closed in every case.
     */
    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // no readable path behind this Uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
