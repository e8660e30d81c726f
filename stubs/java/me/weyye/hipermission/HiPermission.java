// Stand-in for the HiPermission library: checks the listed permissions, asks the activity for the
// missing ones (the system dialog), and when the activity resumes after that, reports each one
// (onGuarantee / onDeny) and then onFinish when all are granted, else onDeny(denied items).
// It shows no explanation dialog of its own and asks once.
package me.weyye.hipermission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {

    private static final int REQUEST_CODE = 0x4850;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission isShowPermissionDialog(boolean show) {
        return this;
    }

    public HiPermission isReRequestPermission(boolean reRequest) {
        return this;
    }

    public void checkMutiPermission(final PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (PermissionItem item : items) {
            if (!granted(item)) {
                missing.add(item.Permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (!(context instanceof Activity)) {
            report(callback);
            return;
        }
        final Activity activity = (Activity) context;
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean paused;

            @Override
            public void onActivityPaused(Activity a) {
                paused |= a == activity;
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && paused) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    report(callback);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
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
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private void report(PermissionCallback callback) {
        List<PermissionItem> denied = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            if (granted(item)) {
                callback.onGuarantee(item.Permission, i);
            } else {
                callback.onDeny(item.Permission, i);
                denied.add(item);
            }
        }
        if (denied.isEmpty()) {
            callback.onFinish();
        } else {
            callback.onDeny(denied);
        }
    }

    private boolean granted(PermissionItem item) {
        return ContextCompat.checkSelfPermission(context, item.Permission) == PackageManager.PERMISSION_GRANTED;
    }
}
