/*
 * Holds one labelled figure with its unit, all kept as strings, so a value such as 12 is never
 * parsed as a number here.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** One figure of a statistics tab, e.g. 今日进店 12 台. */
public class STATISTICS_ITEM {
    public String title;
    public String value;
    public String unit;

    /**
     * Absent keys read as empty strings; null input changes nothing.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.title = jsonObject.optString("title");
        this.value = jsonObject.optString("value");
        this.unit = jsonObject.optString("unit");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("title", title);
        localItemObject.put("value", value);
        localItemObject.put("unit", unit);
        return localItemObject;
    }
}
