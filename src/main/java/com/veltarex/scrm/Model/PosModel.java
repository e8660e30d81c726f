/*
 * A singleton, rebuilt for each application context, that posts a paid order's id together with
 * the token and the current store. It does not parse the answer, which is left to BaseModel and
 * its listeners.
 */
package com.veltarex.scrm.Model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reports an order paid on the bank's POS app to the store (no=90); the page screen reads the answer. */
public class PosModel extends BaseModel {
    private static PosModel instance;

    public static PosModel getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new PosModel(context);
        }
        return instance;
    }

    private PosModel(Context context) {
        super(context);
    }

    public void pos(String orderId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", UserModel.getToken());
        params.put("store_id", UserModel.getDefault_store_id());
        params.put("order_id", orderId);
        post(90, params);
    }
}
