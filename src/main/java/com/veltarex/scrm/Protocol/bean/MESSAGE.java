/*
 * One message entry with an id, title, content, link, creation time and read flag, mapped both
 * ways between JSON and public fields.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MESSAGE {
    public String id;
    public String title;
    public String content;
    public String url;
    public String created_at;
    public int is_read;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // id and created_at stay strings exactly as sent, so no number or date parsing happens
        // here; is_read becomes 0 when it is absent or not numeric.
        this.id = jsonObject.optString("id");
        this.title = jsonObject.optString("title");
        this.content = jsonObject.optString("content");
        this.url = jsonObject.optString("url");
        this.created_at = jsonObject.optString("created_at");
        this.is_read = jsonObject.optInt("is_read");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("id", id);
        localItemObject.put("title", title);
        localItemObject.put("content", content);
        localItemObject.put("url", url);
        localItemObject.put("created_at", created_at);
        localItemObject.put("is_read", is_read);
        return localItemObject;
    }
}
