/*
 * One tab of the home statistics: a tab name and its STATISTICS_ITEM figures, parsed from and
 * written back to JSON in array order.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class STATISTICS {
    public String tab_name;
    public ArrayList<STATISTICS_ITEM> items = new ArrayList<STATISTICS_ITEM>();

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.tab_name = jsonObject.optString("tab_name");
        // Clearing first keeps a refill from duplicating items; an items key that is absent or not
        // an array leaves the tab empty rather than failing.
        items.clear();
        JSONArray subItemArray = jsonObject.optJSONArray("items");
        if (null != subItemArray) {
            for (int i = 0; i < subItemArray.length(); i++) {
                STATISTICS_ITEM subItem = new STATISTICS_ITEM();
                subItem.fromJson(subItemArray.getJSONObject(i));
                items.add(subItem);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("tab_name", tab_name);
        JSONArray itemJSONArray = new JSONArray();
        // Writes items in list order, which is the order in which they were read.
        for (STATISTICS_ITEM item : items) {
            itemJSONArray.put(item.toJson());
        }
        localItemObject.put("items", itemJSONArray);
        return localItemObject;
    }
}
