/*
 * Builds the update prompt from the base class's update. Its version name and content become the
 * title and message, and its forced flag decides whether the dialog can be dismissed.
 */
package com.veltarex.scrm.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.base.CheckNotifier;

/**
 * 发现新版本时的提示框：显示更新说明，“立即更新”开始下载，“以后再说”关闭。
 */
public class MyCheckNotifier extends CheckNotifier {

    @Override
    public Dialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + update.getVersionName())
                .setMessage(update.getUpdateContent())
                .setCancelable(!update.isForced())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDownloadRequest();
                    }
                });
        // For a forced update the dialog is not cancelable and has no negative button, so the
        // update button is the only way out.
        if (!update.isForced()) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendUserCancel();
                }
            });
        }
        return builder.create();
    }
}
