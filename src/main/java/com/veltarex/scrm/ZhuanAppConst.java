/*
 * The path is built once, when the class loads, from the external storage directory at that
 * moment.
 */
package com.veltarex.scrm;

import android.os.Environment;

public class ZhuanAppConst {
    /** The app's folder on external storage (photos to crop and upload go under "img/"). */
    public static final String FILEPATH = Environment.getExternalStorageDirectory().getPath() + "/veltarex/";
}
