/*
 * Keeps one shared helper that shows short or long toasts. Each getInstance call stores the
 * caller's application context, so the helper holds on to no activity.
 */
package com.veltarex.scrm.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil instance;
    private Context context;

    public static synchronized ToastUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ToastUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void shortToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void longToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
