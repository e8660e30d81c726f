/*
 * Gates the scanning screens behind the camera permission and tells the user how to grant it when
 * it is refused. openScan either starts the scan screen at once or, lacking permission, registers
 * a one-shot lifecycle callback and then asks for the permission. When the activity resumes after
 * the request, the callback re-checks and either starts the scan or shows the settings dialog.
 * startScan picks the screen from the request code and launches it for result, so the answer
 * reaches the calling activity's onActivityResult under the same code.
 */
package com.veltarex.scrm.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.minovel.plate.PlateActivity;
import com.minovel.vin.ScanVinActivity;
import com.minovel.vin.VinActivity;
import com.veltarex.scrm.Activity.ScanCodeActivity;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.R;

import java.util.Collections;
import java.util.List;

public class PermissionUtil {

    //扫码页从这个 extra 得知自己的请求码
    public static final String REQUEST_CODE = "requestCode";

    /**
     * 有相机权限后按请求码打开扫描页（为结果启动）：1001 车架号，1002 车架号取结果，1003 车牌，
     * 1004 扫码登录，1005 扫码取结果。没有权限时先申请，申请框关闭、页面回到前台时再继续；
     * 仍被拒绝则提示去设置中打开。两个布尔参数保留调用方的签名，当前调用方都传 false。
     */
    public static void openScan(final Activity activity, final int requestCode, final String url,
                                boolean unusedA, boolean unusedB) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan(activity, requestCode, url);
            return;
        }
        // The callback is registered before requestPermissions so that the resume following the
        // system dialog is not missed.
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Resumes of other activities are ignored; only the activity that asked decides
                // the outcome.
                if (a != activity) {
                    return;
                }
                // Unregistering on the first matching resume makes the check run once per request
                // and stops the callback from keeping the activity alive.
                app.unregisterActivityLifecycleCallbacks(this);
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startScan(activity, requestCode, url);
                } else {
                    showPermissionManagerDialog(activity, Collections.singletonList("相机"));
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // If the activity is destroyed before it resumes, the callback still removes
                // itself.
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        // The scan request code doubles as the permission request code; this method acts on the
        // outcome at the next resume rather than in a permission result callback.
        ActivityCompat.requestPermissions(host(activity), new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    //标签页里的子页面借用外层页面申请权限和显示对话框
    private static Activity host(Activity activity) {
        return activity.getParent() != null ? activity.getParent() : activity;
    }

    private static void startScan(Activity activity, int requestCode, String url) {
        Class<?> target;
        switch (requestCode) {
            case Constant.REQUEST_CODE_VIN_PAI:
                target = VinActivity.class;
                break;
            case Constant.REQUEST_CODE_VIN:
                target = ScanVinActivity.class;
                break;
            case Constant.REQUEST_CODE_PAI:
                target = PlateActivity.class;
                break;
            case Constant.REQUEST_CODE_LOGIN:
            case Constant.REQUEST_CODE_QR:
                target = ScanCodeActivity.class;
                break;
            default:
                // An unknown request code launches nothing and reports no error.
                return;
        }
        Intent intent = new Intent(activity, target);
        intent.putExtra(REQUEST_CODE, requestCode);
        // url is passed through unchanged and may be null.
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 提示用户到设置中打开被拒绝的权限，"去设置" 打开本应用的权限页。
     */
    public static void showPermissionManagerDialog(final Activity activity, List<String> names) {
        // For the names [相机], the message ends with (将相机权限打开); several names are joined with 、.
        new AlertDialog.Builder(host(activity))
                .setTitle("温馨提示")
                .setMessage("请在 设置-应用管理-" + activity.getString(R.string.app_name) + "-权限管理 (将"
                        + TextUtils.join("、", names) + "权限打开)")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses activity rather than host as the context; being an Activity, it
                        // needs no new-task flag.
                        new PermissionPageUtils(activity).jumpPermissionPage();
                    }
                }).show();
    }
}
