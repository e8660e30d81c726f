/*
 * Keeps one static message list and unread count for the whole process, refreshed by request
 * no=40. Each answer's list fully replaces the old one, and getMessages hands out a copy so
 * callers cannot change the shared list. Building a model for a different context than before
 * empties the cache.
 */
package com.veltarex.scrm.Model;

import android.content.Context;

import com.ZalteZa.model.BaseModel;
import com.external.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.bean.MESSAGE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** The user's messages (no=40): the last list the server sent and its unread count, shared by all screens. */
public class MessageModel extends BaseModel {
    private static final ArrayList<MESSAGE> messages = new ArrayList<MESSAGE>();
    /**
     * Taken from the answer's data.unread_num, not counted from the list.
     */
    private static int unreadMessageNum = 0;
    private static Context owner;

    public MessageModel(Context context) {
        super(context);
        // A new application (a new run) starts without the last one's messages.
        if (owner != mContext) {
            owner = mContext;
            deleteAll();
        }
    }

    public void getList() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", UserModel.getToken());
        params.put("store_id", UserModel.getDefault_store_id());
        post(40, params);
    }

    public static ArrayList<MESSAGE> getMessages() {
        // Returns a copy, so a screen's list stays as it was when taken, even after a later answer
        // replaces the shared one.
        return new ArrayList<MESSAGE>(messages);
    }

    public static int getUnreadMessageNum() {
        return unreadMessageNum;
    }

    public static void deleteAll() {
        messages.clear();
        unreadMessageNum = 0;
    }

    /** The list screens hear every answer, also a failed one, so they can stop refreshing. */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (succeeded(jo)) {
            JSONObject data = jo.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            // The list is cleared before filling, so a successful answer with no data leaves the
            // cache empty and the count at 0.
            messages.clear();
            for (int i = 0; list != null && i < list.length(); i++) {
                MESSAGE message = new MESSAGE();
                // getJSONObject throws if an element is not an object. That leaves the list partly
                // filled and listeners not notified.
                message.fromJson(list.getJSONObject(i));
                messages.add(message);
            }
            unreadMessageNum = data == null ? 0 : data.optInt("unread_num");
        } else {
            showError(jo);
        }
        super.OnMessageResponse(url, jo, status);
    }
}
