/*
 * Wraps VERSION in the usual no, error and message envelope; data is built only when the answer
 * carries a data object.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to the version check (no=80). */
public class VersionResponse {
    public String no;
    public int error;
    public String message;
    public VERSION data;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.no = jsonObject.optString("no");
        this.error = jsonObject.optInt("error");
        this.message = jsonObject.optString("message");
        // Without data, the field keeps its earlier value, which is null on a new instance, so
        // callers check it before reading version fields; toJson likewise omits the key.
        if (null != jsonObject.optJSONObject("data")) {
            data = new VERSION();
            data.fromJson(jsonObject.optJSONObject("data"));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("no", no);
        localItemObject.put("error", error);
        localItemObject.put("message", message);
        if (null != data) {
            localItemObject.put("data", data.toJson());
        }
        return localItemObject;
    }
}
