/*
 * Holds only the no, error and message envelope of the password-change answer, which callers act
 * on; absent values read as empty strings and 0.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer to a password change (no=60); error -10 means the old password is wrong. */
public class PasswordResponse {
    public String no;
    public int error;
    public String message;

    /**
     * Null input leaves the previous values untouched.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.no = jsonObject.optString("no");
        this.error = jsonObject.optInt("error");
        this.message = jsonObject.optString("message");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("no", no);
        localItemObject.put("error", error);
        localItemObject.put("message", message);
        return localItemObject;
    }
}
