/*
 * Shows a bottom dialog that answers a web page's file-input request. Tapping shoot, album or file
 * closes it and calls the matching OnBottomClick method; cancel, an outside tap or back closes it
 * and sends null to the page's callback. The callback is dropped on the first dismissal, so each
 * instance serves one request, and whoever handles a choice must answer the page itself.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;

import com.veltarex.scrm.R;

/**
 * Chooser shown for a page's file input: take a photo, pick from the album or pick a file. Closing it
 * without a choice hands no file back to the page.
 */
public class WebViewImgSelectDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public interface OnBottomClick {
        void OnShootClick();

        void OnChooseClick();

        void OnPhotoAlbumClick();
    }

    private final Activity activity;
    private ValueCallback<Uri[]> callback;
    private OnBottomClick onBottomClick;
    private Dialog dialog;
    private boolean chosen;

    public WebViewImgSelectDialog(Activity activity, ValueCallback<Uri[]> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void ShowDialog(OnBottomClick onBottomClick) {
        this.onBottomClick = onBottomClick;
        chosen = false;
        View view = LayoutInflater.from(activity).inflate(R.layout.webview_img_select_dialog, null);
        view.findViewById(R.id.img_select_shoot).setOnClickListener(this);
        view.findViewById(R.id.img_select_album).setOnClickListener(this);
        view.findViewById(R.id.img_select_file).setOnClickListener(this);
        view.findViewById(R.id.img_select_cancel).setOnClickListener(this);
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // chosen is set before dismiss because dismissing triggers onDismiss, which reads it;
        // cancel counts as no choice.
        chosen = id != R.id.img_select_cancel;
        dialog.dismiss();
        if (onBottomClick == null) {
            return;
        }
        if (id == R.id.img_select_shoot) {
            onBottomClick.OnShootClick();
        } else if (id == R.id.img_select_album) {
            onBottomClick.OnPhotoAlbumClick();
        } else if (id == R.id.img_select_file) {
            onBottomClick.OnChooseClick();
        }
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // The page's file input waits for exactly one answer, so null is sent when nothing was
        // chosen. The callback is then cleared so that a later dismissal cannot answer a second
        // time.
        if (!chosen && callback != null) {
            callback.onReceiveValue(null);
        }
        callback = null;
    }
}
