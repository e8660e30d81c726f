// Stand-in for blankj utilcode's ColorUtils: a colour resource of the running application.
package com.blankj.utilcode.util;

import android.app.ActivityThread;
import android.support.v4.content.ContextCompat;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(ActivityThread.currentApplication(), colorRes);
    }
}
