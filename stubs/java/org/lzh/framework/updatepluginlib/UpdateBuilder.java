// Stand-in for the update plugin's check: GETs the configured url on a background thread, parses
// it with the app's parser, and when its version code is above the installed one shows the check
// notifier's dialog; on the user's OK downloads the package and hands it to the install notifier.
// One check runs at a time.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateBuilder {

    private static final String TAG = "UpdateBuilder";

    private final UpdateConfig config = UpdateConfig.getConfig();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UpdateBuilder create() {
        return new UpdateBuilder();
    }

    public void check() {
        if (config.busy || TextUtils.isEmpty(config.url) || config.parser == null) {
            return;
        }
        config.busy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Update update = null;
                try {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    get(config.url, body);
                    update = config.parser.parse(body.toString("UTF-8"));
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + config.url, e);
                }
                final Update found = update;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        checked(found);
                    }
                });
            }
        }).start();
    }

    private void checked(Update update) {
        if (update == null || TextUtils.isEmpty(update.getUpdateUrl()) || update.getVersionCode() <= installedVersionCode()) {
            cancel();
            return;
        }
        if (!config.strategy.isShowUpdateDialog(update)) {
            download(update);
            return;
        }
        Activity activity = config.frontActivity();
        if (activity == null || config.checkNotifier == null) {
            cancel();
            return;
        }
        config.checkNotifier.show(activity, update, this);
    }

    private int installedVersionCode() {
        try {
            return config.app.getPackageManager().getPackageInfo(config.app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Ends this check without an update. */
    public void cancel() {
        config.busy = false;
    }

    /** Downloads the update's package, then hands it to the install notifier. */
    public void download(final Update update) {
        Activity activity = config.frontActivity();
        final ProgressDialog progress = activity != null && config.strategy.isShowDownloadDialog()
                ? ProgressDialog.show(activity, null, "正在下载新版本…", true, false) : null;
        File dir = config.app.getExternalCacheDir();
        final File file = new File(dir != null ? dir : config.app.getCacheDir(), "update_" + update.getVersionCode() + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try (OutputStream os = new FileOutputStream(file)) {
                    get(update.getUpdateUrl(), os);
                    ok = true;
                } catch (IOException e) {
                    Log.w(TAG, "download failed: " + update.getUpdateUrl(), e);
                    file.delete();
                    ok = false;
                }
                final boolean done = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        config.busy = false;
                        if (!done) {
                            Toast.makeText(config.app, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else if (config.installNotifier != null) {
                            config.installNotifier.install(config.app, update, file);
                        }
                    }
                });
            }
        }).start();
    }

    private static void get(String url, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
