/*
 * Holds the home screen's data from three requests. Each is posted through BaseModel with a
 * request number, and the answer is parsed here according to the number at the end of its url. The
 * parsed object replaces its field before super passes the answer on, so a listener can read
 * home_data, version or aiResponse straight away. A failed answer is shown as an error, except for
 * the version check, and then stops without notifying listeners.
 */
package com.veltarex.scrm.Model;

import android.content.Context;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.model.BaseModel;
import com.external.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.bean.AiResponse;
import com.veltarex.scrm.Protocol.bean.HOME_DATA;
import com.veltarex.scrm.Protocol.bean.VERSION;
import com.veltarex.scrm.Protocol.bean.VersionResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The current store's home data (no=30), the app's current version on the server (no=80) and the
 * assistant tips (no=100). Listeners hear an answer once its data is in place.
 */
public class HomeModel extends BaseModel {
    public HOME_DATA home_data;
    public VERSION version;
    public AiResponse aiResponse;

    private static HomeModel instance;

    public static HomeModel getInstance(Context context) {
        // A new model is made whenever the application context differs from the one the current
        // instance was built with, so an instance with another context's data is never reused.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new HomeModel(context);
        }
        return instance;
    }

    private HomeModel(Context context) {
        super(context);
    }

    private Map<String, String> storeParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", UserModel.getToken());
        // store_id comes from UserModel, so the data follows the store picked on the home screen.
        params.put("store_id", UserModel.getDefault_store_id());
        return params;
    }

    public void data() {
        post(30, storeParams());
    }

    public void version() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("package", mContext.getPackageName());
        // The version code is sent as text; for example, 42 becomes "42".
        params.put("ver", "" + ZalteZaApp.getInstance().getVersionCode());
        post(80, params);
    }

    public void ai_helper_tips() {
        post(100, storeParams());
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (!succeeded(jo)) {
            // The version check is quiet: the update plugin asks again on its own.
            if (!url.endsWith("?no=80")) {
                showError(jo);
            }
            // This return skips super, so listeners hear nothing about a failed answer.
            return;
        }
        if (url.endsWith("?no=30")) {
            HOME_DATA data = new HOME_DATA();
            // A missing "data" object is passed to fromJson as null.
            data.fromJson(jo.optJSONObject("data"));
            home_data = data;
        } else if (url.endsWith("?no=80")) {
            VersionResponse response = new VersionResponse();
            response.fromJson(jo);
            version = response.data;
        } else if (url.endsWith("?no=100")) {
            AiResponse response = new AiResponse();
            response.fromJson(jo);
            aiResponse = response;
        }
        super.OnMessageResponse(url, jo, status);
    }
}
