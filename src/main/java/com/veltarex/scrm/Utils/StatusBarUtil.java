/*
 * Adjusts an activity's window so its status bar either shows a solid colour or lets the content
 * run beneath it, and picks dark or light icons to match. What colour and translucency can do
 * depends on the platform level; setScreenStatusBar sets colour and icon shade in one call.
 */
package com.veltarex.scrm.Utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, translucency and icon shade of a screen.
 */
public class StatusBarUtil {

    /** Lets the content's root view leave room for the status bar (true) or run under it. */
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Child 0 of android.R.id.content is the layout passed to setContentView, so call this
        // after it; an empty content view is left untouched.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    /** Lays the content out under a see-through status bar. */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the layout flags put the content under the bar and the transparent
        // colour lets it show through; earlier levels fall back to the window's translucent-status
        // flag. The flags are OR-ed onto the current visibility so its other bits are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Dark status bar text and icons (for light bars) when dark is true, light ones otherwise. */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // OR sets and AND-NOT clears only the light-status-bar bit and keeps the rest; below M
            // nothing changes.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared because the system ignores the status bar colour
            // while it is set. Below Lollipop this method does nothing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** The base screens' status bar: the given colour, with dark icons on white. */
    public static void setScreenStatusBar(Activity activity, int color) {
        setStatusBarColor(activity, color);
        // Dark icons only for exactly opaque white; an off-white such as 0xFFFAFAFA gets light
        // icons.
        setStatusBarDarkTheme(activity, color == Color.WHITE);
    }
}
