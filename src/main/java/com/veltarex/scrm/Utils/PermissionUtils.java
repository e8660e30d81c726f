/*
 * Checks each requested permission against the current grants and asks the system only for the
 * missing ones, all in a single request under the caller's request code.
 */
package com.veltarex.scrm.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** Asks the system, under requestCode, for those of the permissions not granted yet. */
    public static void showDialogForPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, no request is made, so the activity gets no
        // permission-result callback for requestCode. With CAMERA granted and storage not, only
        // storage is asked for.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
