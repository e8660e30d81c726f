/*
 * A typed web-page link, h5_type plus h5_url, held in a HOME_MENU's h5 list and copied field for
 * field between JSON and this object; absent keys read as empty strings.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class H5 {
    public String h5_type;
    public String h5_url;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.h5_type = jsonObject.optString("h5_type");
        this.h5_url = jsonObject.optString("h5_url");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("h5_type", h5_type);
        localItemObject.put("h5_url", h5_url);
        return localItemObject;
    }
}
