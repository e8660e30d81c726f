// Stand-in for RxTool's RxAppTool: the installed app's version code from the package manager.
package com.vondear.rxtool;

import android.content.Context;
import android.content.pm.PackageManager;

public final class RxAppTool {

    private RxAppTool() {
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
