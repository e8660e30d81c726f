/*
 * Application subclass that starts third-party SDKs, crash handling and an update checker when the
 * process starts, and reads the cached user id. onCreate calls the parent first and enables debug
 * output only in the development environment. It then registers an update check against the
 * service URL, whose JSON reply is turned into an Update by a parser that fills it only when the
 * reply's no field is "80".
 */
package com.veltarex.scrm;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import cn.jpush.android.api.JPushInterface;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BeeQuery;
import com.external.androidquery.util.AQUtility;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.vondear.rxtool.RxTool;
import com.veltarex.scrm.Protocol.bean.VersionResponse;
import com.veltarex.scrm.View.MyCheckNotifier;
import com.veltarex.scrm.View.MyInstallNotifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

public class ZhuanApp extends ZalteZaApp {
    public  static  final  int REQUEST_READ_PHONE_STATE =1;
    @Override
    public void onCreate() {
        super.onCreate();
        if( BeeQuery.environment()==BeeQuery.ENVIROMENT_DEVELOPMENT) {
            AQUtility.setDebug(true);
            JPushInterface.setDebugMode(true);
        }
        RxTool.init(this);
        JPushInterface.init(this);
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        UMShareAPI.get(this);

        initOkHttp();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        CrashHandler.getInstance().init(this);

        // On API 24 and above, an empty VmPolicy builder replaces the VM policy with one that
        // enables no checks.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // The query sends no=80, the package name and getVersionCode(); the parser expects the
        // same no value back.
        String url =  BeeQuery.serviceUrl() +"?no=80&package="+getPackageName()+"&ver="+ getVersionCode();
        UpdateConfig.getConfig() .setUrl(url)
                .setUpdateParser(new UpdateParser() {
                    @Override
                    public Update parse(String httpResponse) {
                         VersionResponse response=new VersionResponse();

                        // A JSON error is ignored, leaving the response fields at their defaults.
                        // An Update is still returned either way, filled only when no equals "80".
                        try {
                            response.fromJson(new JSONObject(httpResponse));
                        } catch (JSONException e) {
                        }
                        Update update = new Update();
                        if("80".equals(response.no)){
                            update.setUpdateUrl(response.data.download_url);
                            update.setVersionCode(response.data.version);
                            update.setVersionName(""+response.data.version);
                            update.setUpdateContent(response.data.release_note);
                            update.setForced(false);
                            update.setIgnore(false);
                        }
                        return update;
                    }
                })
                .setInstallNotifier(new MyInstallNotifier())
                .setCheckNotifier(new MyCheckNotifier())
                .setUpdateStrategy(new UpdateStrategy() {
                    // All three strategy answers are fixed to true. Every found update therefore
                    // shows the update dialog and the download dialog, and installs automatically.
                    @Override
                    public boolean isShowUpdateDialog(Update update) {
                        return true;
                    }
                    @Override
                    public boolean isAutoInstall() {
                        return true;
                    }
                    @Override
                    public boolean isShowDownloadDialog() {
                        return true;
                    }
                });
    }

    private void initOkHttp() {

    }

    /**
     * Reads uid from the private user_info preferences, defaulting to "0". A value that does not
     * parse as an int, e.g. "abc", gives 0, while "42" gives 42.
     */
    public int getCacheUserId() {
        SharedPreferences pref = getSharedPreferences("user_info", MODE_PRIVATE);
        String tempUserid = pref.getString("uid", "0");
        int userid = 0;
        try {
            userid = Integer.parseInt(tempUserid);
        } catch (NumberFormatException e) {
        }
        return userid;
    }

}
