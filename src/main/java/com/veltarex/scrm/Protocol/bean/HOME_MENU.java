/*
 * One home-page menu entry holding a title, a logo, a target url with its page title, a badge
 * count and a list of H5 links, converted to and from JSON. USERCENTER_MENU extends it and calls
 * these methods first, so fields added here also appear in profile menu rows.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class HOME_MENU {
    public String title;
    public String logo;
    public String url;
    public String url_title;
    public int badge;
    public ArrayList<H5> h5 = new ArrayList<H5>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.title = jsonObject.optString("title");
        this.logo = jsonObject.optString("logo");
        this.url = jsonObject.optString("url");
        this.url_title = jsonObject.optString("url_title");
        // A missing or non-numeric badge reads as 0.
        this.badge = jsonObject.optInt("badge");
        // Cleared before reading, so a reused entry never keeps links from an earlier payload; a
        // missing h5 array leaves the list empty.
        h5.clear();
        JSONArray subItemArray = jsonObject.optJSONArray("h5");
        if (null != subItemArray) {
            for (int i = 0; i < subItemArray.length(); i++) {
                H5 subItem = new H5();
                subItem.fromJson(subItemArray.getJSONObject(i));
                h5.add(subItem);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("title", title);
        localItemObject.put("logo", logo);
        localItemObject.put("url", url);
        localItemObject.put("url_title", url_title);
        localItemObject.put("badge", badge);
        JSONArray itemJSONArray = new JSONArray();
        for (H5 item : h5) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("h5", itemJSONArray);
        return localItemObject;
    }
}
