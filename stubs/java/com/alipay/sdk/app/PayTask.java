// Stand-in for the Alipay SDK's PayTask. Billing is not available here: every payment answers
// unpaid, as resultStatus "6001" (not completed) with a memo saying why.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs on the caller's (background) thread, as the real call does. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here, whereas the real payV2 opens the Alipay
        // payment flow for that order.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成：本机没有支付宝支付服务");
        result.put("result", "");
        return result;
    }
}
