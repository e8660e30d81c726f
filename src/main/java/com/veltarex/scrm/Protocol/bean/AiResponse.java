/*
 * Maps the JSON answer of the assistant-tips request onto public fields and back. fromJson reads
 * the no, error and message envelope, then hands data.ai_helper_tips to AiHelperTips, which builds
 * one AiItem per element of its list. toJson walks the same tree in reverse, so its output can be
 * fed back to fromJson. Absent strings come back as empty strings and absent numbers as 0, as
 * org.json's opt methods give them.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The answer to the assistant tips (no=100). */
public class AiResponse {
    public String no;
    public int error;
    public String message;
    public AiHelperTips ai_helper_tips;

    public static class AiItem {
        public String content;
        public String url;

        /**
         * A null object leaves both fields as they were; absent keys become empty strings, never
         * null.
         */
        public void fromJson(JSONObject jsonObject) throws JSONException {
            if (null == jsonObject) {
                return;
            }
            this.content = jsonObject.optString("content");
            this.url = jsonObject.optString("url");
        }

        public JSONObject toJson() throws JSONException {
            JSONObject localItemObject = new JSONObject();
            localItemObject.put("content", content);
            localItemObject.put("url", url);
            return localItemObject;
        }

        /** The text a scrolling view shows for this tip. */
        @Override
        public String toString() {
            return content;
        }
    }

    public static class AiHelperTips {
        public String more_url;
        public ArrayList<AiItem> list = new ArrayList<AiItem>();

        /**
         * Clears the list before filling it, so parsing into a reused instance replaces the tips
         * rather than appending to them. getJSONObject throws JSONException when an element of
         * list is not an object, which aborts the parse with the tips read so far already added.
         */
        public void fromJson(JSONObject jsonObject) throws JSONException {
            if (null == jsonObject) {
                return;
            }
            this.more_url = jsonObject.optString("more_url");
            list.clear();
            JSONArray subItemArray = jsonObject.optJSONArray("list");
            if (null != subItemArray) {
                for (int i = 0; i < subItemArray.length(); i++) {
                    AiItem subItem = new AiItem();
                    subItem.fromJson(subItemArray.getJSONObject(i));
                    list.add(subItem);
                }
            }
        }

        public JSONObject toJson() throws JSONException {
            JSONObject localItemObject = new JSONObject();
            localItemObject.put("more_url", more_url);
            JSONArray itemJSONArray = new JSONArray();
            for (AiItem item : list) {
                itemJSONArray.put(item.toJson());
            }
            localItemObject.put("list", itemJSONArray);
            return localItemObject;
        }
    }

    /**
     * When data or data.ai_helper_tips is absent, ai_helper_tips keeps whatever it held before,
     * which is null on a fresh instance, so callers must null-check it.
     */
    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        this.no = jsonObject.optString("no");
        this.error = jsonObject.optInt("error");
        this.message = jsonObject.optString("message");
        JSONObject data = jsonObject.optJSONObject("data");
        if (null != data && null != data.optJSONObject("ai_helper_tips")) {
            ai_helper_tips = new AiHelperTips();
            ai_helper_tips.fromJson(data.optJSONObject("ai_helper_tips"));
        }
    }

    /**
     * Always writes a data object, empty when there are no tips, so the output has the shape
     * fromJson expects.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("no", no);
        localItemObject.put("error", error);
        localItemObject.put("message", message);
        JSONObject data = new JSONObject();
        if (null != ai_helper_tips) {
            data.put("ai_helper_tips", ai_helper_tips.toJson());
        }
        localItemObject.put("data", data);
        return localItemObject;
    }
}
