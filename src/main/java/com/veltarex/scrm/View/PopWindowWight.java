/*
 * One shared instance shows a bottom share sheet for whichever activity was set last, and routes a
 * tapped target to the listener given with that showing. Call setActivity before showShareDialog,
 * because the layout is inflated with that activity. Each new showing or change of activity
 * dismisses the previous window, so at most one exists.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.veltarex.scrm.R;

/**
 * Share panel shown at the bottom of the screen: WeChat friends, WeChat moments, QQ and QQ zone.
 */
public class PopWindowWight implements View.OnClickListener {

    public interface OnShareDataListener {
        void llWeixin(View currentFocusView);

        void llWeixinCircle(View currentFocusView);

        void llQQ(View currentFocusView);

        void llXinlang(View currentFocusView);
    }

    private static PopWindowWight instance;
    private Activity activity;
    private PopupWindow popupWindow;
    private OnShareDataListener listener;

    public static PopWindowWight getInstance() {
        if (instance == null) {
            instance = new PopWindowWight();
        }
        return instance;
    }

    public PopWindowWight setActivity(Activity activity) {
        if (this.activity != activity) {
            // Changing activity closes any window still attached to the old one.
            dismiss();
        }
        this.activity = activity;
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showShareDialog(View anchor, OnShareDataListener listener) {
        dismiss();
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.share_popwindow, null);
        view.findViewById(R.id.llWeixin).setOnClickListener(this);
        view.findViewById(R.id.llWeixinCircle).setOnClickListener(this);
        view.findViewById(R.id.llQQ).setOnClickListener(this);
        view.findViewById(R.id.llXinlang).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        // The final true makes the window focusable, so back presses and outside taps reach it;
        // the transparent background lets those outside taps dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Cleared even when the window was not showing, so getPopupWindow() returns null after any
        // dismissal.
        popupWindow = null;
    }

    @Override
    public void onClick(View v) {
        // The listener is read before dismissing, so the callback runs with the window already
        // gone. The cancel button and any unknown id only dismiss.
        OnShareDataListener l = listener;
        dismiss();
        if (l == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.llWeixin:
                l.llWeixin(v);
                break;
            case R.id.llWeixinCircle:
                l.llWeixinCircle(v);
                break;
            case R.id.llQQ:
                l.llQQ(v);
                break;
            case R.id.llXinlang:
                l.llXinlang(v);
                break;
            default:
                break;
        }
    }
}
