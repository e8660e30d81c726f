/*
 * One store the user may manage, an id and a name, nested in USER's manage_stores list and copied
 * field for field between JSON and this object; absent keys read as empty strings.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MANAGE_STORE {
    public String manage_store_id;
    public String manage_store_name;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.manage_store_id = jsonObject.optString("manage_store_id");
        this.manage_store_name = jsonObject.optString("manage_store_name");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("manage_store_id", manage_store_id);
        localItemObject.put("manage_store_name", manage_store_name);
        return localItemObject;
    }
}
