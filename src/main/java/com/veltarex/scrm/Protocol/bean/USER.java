/*
 * Describes the signed-in user, their current store, a default store and the stores they may
 * manage, converted both ways between JSON and fields. fromJson fills the scalar fields first
 * because default_store_id depends on store_id, then rebuilds manage_stores from its array through
 * MANAGE_STORE.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class USER {
    public String user_id;
    public String user_name;
    public String mobile;
    public String head_image;
    public String store_id;
    public String store_name;
    public String default_store_id;
    public ArrayList<MANAGE_STORE> manage_stores = new ArrayList<MANAGE_STORE>();

    /**
     * The only setter; it lets the default store change without touching store_id, and toJson then
     * writes the new value.
     */
    public void setDefault_store_id(String default_store_id) {
        this.default_store_id = default_store_id;
    }

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.user_id = jsonObject.optString("user_id");
        this.user_name = jsonObject.optString("user_name");
        this.mobile = jsonObject.optString("mobile");
        this.head_image = jsonObject.optString("head_image");
        this.store_id = jsonObject.optString("store_id");
        this.store_name = jsonObject.optString("store_name");
        // Falls back to store_id when default_store_id is absent, so this line must run after
        // store_id is read; for example, store_id 7 with no default key gives default_store_id 7.
        this.default_store_id = jsonObject.optString("default_store_id", store_id);
        // Cleared before filling, so parsing again replaces the stores rather than adding to them.
        manage_stores.clear();
        JSONArray subItemArray = jsonObject.optJSONArray("manage_stores");
        if (null != subItemArray) {
            for (int i = 0; i < subItemArray.length(); i++) {
                MANAGE_STORE subItem = new MANAGE_STORE();
                subItem.fromJson(subItemArray.getJSONObject(i));
                manage_stores.add(subItem);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("user_id", user_id);
        localItemObject.put("user_name", user_name);
        localItemObject.put("mobile", mobile);
        localItemObject.put("head_image", head_image);
        localItemObject.put("store_id", store_id);
        localItemObject.put("store_name", store_name);
        localItemObject.put("default_store_id", default_store_id);
        JSONArray itemJSONArray = new JSONArray();
        for (MANAGE_STORE item : manage_stores) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("manage_stores", itemJSONArray);
        return localItemObject;
    }
}
