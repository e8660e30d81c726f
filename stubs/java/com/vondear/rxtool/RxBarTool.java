// Stand-in for RxTool's RxBarTool: the system status bar height.
package com.vondear.rxtool;

import android.content.Context;

public final class RxBarTool {

    private RxBarTool() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
