// Stand-in for the update plugin's global configuration. It also follows which activity is in
// front, for the dialogs of a check.
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import org.lzh.framework.updatepluginlib.base.CheckNotifier;
import org.lzh.framework.updatepluginlib.base.InstallNotifier;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;

public class UpdateConfig {

    private static UpdateConfig config;

    final Application app;
    String url;
    UpdateParser parser;
    CheckNotifier checkNotifier;
    InstallNotifier installNotifier;
    UpdateStrategy strategy;
    boolean busy;
    private Activity front;

    private UpdateConfig(Application app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                front = a;
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (front == a) {
                    front = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    /** One configuration per running application. */
    public static synchronized UpdateConfig getConfig() {
        Application app = ActivityThread.currentApplication();
        if (config == null || config.app != app) {
            config = new UpdateConfig(app);
        }
        return config;
    }

    /** The activity in front (a tab's host rather than the tab), or null. */
    Activity frontActivity() {
        Activity a = front;
        while (a != null && a.getParent() != null) {
            a = a.getParent();
        }
        return a == null || a.isFinishing() ? null : a;
    }

    public UpdateConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser parser) {
        this.parser = parser;
        return this;
    }

    public UpdateConfig setCheckNotifier(CheckNotifier checkNotifier) {
        this.checkNotifier = checkNotifier;
        return this;
    }

    public UpdateConfig setInstallNotifier(InstallNotifier installNotifier) {
        this.installNotifier = installNotifier;
        return this;
    }

    public UpdateConfig setUpdateStrategy(UpdateStrategy strategy) {
        this.strategy = strategy;
        return this;
    }
}
