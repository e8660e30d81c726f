/*
 * Reads the login answer: the error envelope, then from data the token and, when present, a USER
 * built by its own fromJson. toJson writes data back with the same keys, so the result can be
 * stored and parsed again.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to login (no=10); also read for the plain error of other answers. */
public class LoginResponse {
    public String no;
    public int error;
    public String message;
    public String token;
    public USER user;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.no = jsonObject.optString("no");
        this.error = jsonObject.optInt("error");
        this.message = jsonObject.optString("message");
        JSONObject data = jsonObject.optJSONObject("data");
        // Without a data object, token and user keep their previous values, which are null on a
        // new instance.
        if (null != data) {
            this.token = data.optString("token");
            if (null != data.optJSONObject("user")) {
                user = new USER();
                user.fromJson(data.optJSONObject("user"));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("no", no);
        localItemObject.put("error", error);
        localItemObject.put("message", message);
        JSONObject data = new JSONObject();
        // A null token makes put drop the key instead of writing a null value.
        data.put("token", token);
        if (null != user) {
            data.put("user", user.toJson());
        }
        localItemObject.put("data", data);
        return localItemObject;
    }
}
