/*
 * Hands the downloaded package file to whatever activity views package archives, normally the
 * system installer.
 */
package com.veltarex.scrm.View;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.lzh.framework.updatepluginlib.base.InstallNotifier;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

/**
 * 新版本下载完成后交给系统安装器安装。
 */
public class MyInstallNotifier extends InstallNotifier {

    @Override
    public void install(Context context, Update update, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because context may not be an activity, and starting an activity
        // from a non-activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
