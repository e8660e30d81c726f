/*
 * The version-check payload: a numeric version, its display name, a download link and release
 * notes, moved both ways between JSON and fields.
 */
package com.veltarex.scrm.Protocol.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class VERSION {
    public int version;
    public String version_name;
    public String download_url;
    public String release_note;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null == jsonObject) {
            return;
        }
        // version is the only number; a missing or non-numeric value reads as 0, which a caller
        // comparing it with the installed version must bear in mind.
        this.version = jsonObject.optInt("version");
        this.version_name = jsonObject.optString("version_name");
        this.download_url = jsonObject.optString("download_url");
        this.release_note = jsonObject.optString("release_note");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("version", version);
        localItemObject.put("version_name", version_name);
        localItemObject.put("download_url", download_url);
        localItemObject.put("release_note", release_note);
        return localItemObject;
    }
}
