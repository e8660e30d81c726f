// Stand-in for the WeChat pay wrapper. WeChat counts as installed only when the package manager
// has com.tencent.mm; billing is not available here, so doPay always answers unpaid through
// onError (1 WeChat missing, 2 bad parameters, 3 payment failed).
package com.tsy.sdk.pay.weixin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    private static WXPay instance;

    private final WXApi api;

    private WXPay(Context context, String appId) {
        api = new WXApi(context.getApplicationContext());
    }

    public static void init(Context context, String appId) {
        instance = new WXPay(context, appId);
    }

    public static WXPay getInstance() {
        return instance;
    }

    public WXApi getWXApi() {
        return api;
    }

    public void doPay(String payParam, WXPayResultCallBack callback) {
        if (!api.isWXAppInstalled()) {
            callback.onError(NO_OR_LOW_WX);
            return;
        }
        try {
            JSONObject param = new JSONObject(payParam);
            for (String key : new String[]{"appid", "partnerid", "prepayid", "noncestr", "timestamp", "sign"}) {
                if (TextUtils.isEmpty(param.optString(key))) {
                    callback.onError(ERROR_PAY_PARAM);
                    return;
                }
            }
        } catch (JSONException e) {
            callback.onError(ERROR_PAY_PARAM);
            return;
        }
        callback.onError(ERROR_PAY);
    }

    public static class WXApi {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int errorCode);

        void onCancel();
    }
}
