package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A profile menu group (group, sortno, menus) or one of its rows (the HOME_MENU fields).
 * isTop / isBottom mark the first and last row of a group; they are set by the screen.
 */
public class USERCENTER_MENU {
    public int group;
    public int sortno;
    public String title;
    public String logo;
    public String url;
    public String url_title;
    public int badge;
    public ArrayList<H5> h5 = new ArrayList<H5>();
    public ArrayList<USERCENTER_MENU> menus;
    public int isTop;
    public int isBottom;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.group = jsonObject.optInt("group");
        this.sortno = jsonObject.optInt("sortno");
        this.title = jsonObject.optString("title");
        this.logo = jsonObject.optString("logo");
        this.url = jsonObject.optString("url");
        this.url_title = jsonObject.optString("url_title");
        this.badge = jsonObject.optInt("badge");
        this.isTop = jsonObject.optInt("isTop");
        this.isBottom = jsonObject.optInt("isBottom");
        h5.clear();
        JSONArray h5Array = jsonObject.optJSONArray("h5");
        if (null != h5Array) {
            for (int i = 0; i < h5Array.length(); i++) {
                H5 subItem = new H5();
                subItem.fromJson(h5Array.getJSONObject(i));
                h5.add(subItem);
            }
        }
        JSONArray subItemArray = jsonObject.optJSONArray("menus");
        if (null != subItemArray) {
            menus = new ArrayList<USERCENTER_MENU>();
            for (int i = 0; i < subItemArray.length(); i++) {
                USERCENTER_MENU subItem = new USERCENTER_MENU();
                subItem.fromJson(subItemArray.getJSONObject(i));
                menus.add(subItem);
            }
        }
    }

    /** Also readable by HOME_MENU.fromJson, so a row can be handed to WebViewActivity as "menu". */
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("group", group);
        localItemObject.put("sortno", sortno);
        localItemObject.put("title", title);
        localItemObject.put("logo", logo);
        localItemObject.put("url", url);
        localItemObject.put("url_title", url_title);
        localItemObject.put("badge", badge);
        localItemObject.put("isTop", isTop);
        localItemObject.put("isBottom", isBottom);
        JSONArray h5Array = new JSONArray();
        for (H5 item : h5) {
            h5Array.put(item.toJson());
        }
        localItemObject.put("h5", h5Array);
        if (null != menus) {
            JSONArray itemJSONArray = new JSONArray();
            for (USERCENTER_MENU item : menus) {
                itemJSONArray.put(item.toJson());
            }
            localItemObject.put("menus", itemJSONArray);
        }
        return localItemObject;
    }
}
