/*
 * Carries a pop-up ad's image and url to and from a JSON object under the keys "image" and "url".
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class POPUP_AD {
    public String image;
    public String url;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null object leaves both fields unchanged.
        if (null == jsonObject) {
            return;
        }
        // optString gives "" rather than null for a missing key.
        this.image = jsonObject.optString("image");
        this.url = jsonObject.optString("url");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("image", image);
        localItemObject.put("url", url);
        return localItemObject;
    }
}
