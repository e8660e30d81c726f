/*
 * The callback BaseModel invokes on the main thread for each answer; jo is null when no reply
 * could be read or parsed.
 */
package com.ZalteZa.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/** Told about every answer of a model it listens to; the request is told apart by the "?no=NN" in url. */
public interface BusinessResponse {
    void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
