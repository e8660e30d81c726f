/*
 * Handles only the push library's custom-message broadcast. In the foreground case it repackages
 * title, message and extras as a local broadcast for the home screen. In the background case it
 * keeps only h5.content_url from the extras JSON, stored in the user_info preferences.
 */
package com.veltarex.scrm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.veltarex.scrm.Activity.IndexActivity;

import org.json.JSONObject;

/**
 * Takes a pushed custom message. While the home screen is in front it is handed to it as
 * IndexActivity.MESSAGE_RECEIVED_ACTION; otherwise the page it carries is saved as message_url,
 * which the home screen opens when it comes back.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
            return;
        }
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

        if (IndexActivity.isForeground) {
            Intent msgIntent = new Intent(IndexActivity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(IndexActivity.KEY_TITLE, title);
            msgIntent.putExtra(IndexActivity.KEY_MESSAGE, message);
            if (!TextUtils.isEmpty(extras)) {
                // Extras are added only when non-empty, so the home screen finds KEY_EXTRAS absent
                // rather than empty.
                msgIntent.putExtra(IndexActivity.KEY_EXTRAS, extras);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        } else if (!TextUtils.isEmpty(extras)) {
            try {
                // Extras that are not JSON, or an h5 without content_url, throw and are caught
                // below, leaving any earlier message_url in place. Only the newest valid URL is
                // kept.
                JSONObject jsonObj = new JSONObject(extras);
                if (jsonObj.has("h5")) {
                    String url = jsonObj.getJSONObject("h5").getString("content_url");
                    if (!TextUtils.isEmpty(url)) {
                        // commit writes synchronously, so the URL is stored before onReceive
                        // returns.
                        context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                                .putString("message_url", url).commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
