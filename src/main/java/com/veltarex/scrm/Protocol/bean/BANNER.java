/*
 * One home-page banner with a title, the picture to show and the link to open, read from and
 * written back to JSON field for field; absent keys read as empty strings, and a null field is
 * left out of the output because org.json's put drops a key given null.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BANNER {
    public String title;
    public String image_url;
    public String click_url;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.title = jsonObject.optString("title");
        this.image_url = jsonObject.optString("image_url");
        this.click_url = jsonObject.optString("click_url");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("title", title);
        localItemObject.put("image_url", image_url);
        localItemObject.put("click_url", click_url);
        return localItemObject;
    }
}
