/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context, such
 * as BeeQuery.hostUrl, can reach resources. It also reports the connection type and reads the
 * installed version from the package manager.
 */
package com.ZalteZa;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Application base of the framework: keeps the running instance and answers the network state and
 * the installed version.
 */
public class ZalteZaApp extends Application {
    private static ZalteZaApp instance;

    public static ZalteZaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance returns null.
        instance = this;
    }

    /** 0 when there is no connection, 1 on Wi-Fi, 2 on any other connected network. */
    public int getNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected network that is not Wi-Fi, such as mobile data, counts as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looks up this app's own package; when that fails, the version getters fall back to "" and 0.
     */
    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
