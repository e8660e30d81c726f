// Stand-in for the update plugin's check notifier: the app's dialog offering a newer version.
// create() builds it; its buttons call sendDownloadRequest() or sendUserCancel().
package org.lzh.framework.updatepluginlib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.model.Update;

public abstract class CheckNotifier {

    protected Update update;
    private UpdateBuilder builder;

    public abstract Dialog create(Activity activity);

    public final void show(Activity activity, Update update, UpdateBuilder builder) {
        this.update = update;
        this.builder = builder;
        Dialog dialog = create(activity);
        if (dialog == null) {
            builder.cancel();
            return;
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                sendUserCancel();
            }
        });
        dialog.show();
    }

    public final void sendDownloadRequest() {
        builder.download(update);
    }

    public final void sendUserCancel() {
        builder.cancel();
    }
}
