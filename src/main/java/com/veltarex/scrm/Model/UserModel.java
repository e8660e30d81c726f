/*
 * Keeps the signed-in user in the static user field and mirrors the login in SharedPreferences and
 * SESSION, so a new model gets it back through restore. Requests go through BaseModel, and answers
 * are handled by their url number: the new login, the avatar or an error is stored before super
 * tells listeners. Signing in and logging out both clear the cached home and message data, so one
 * user never sees another's.
 */
package com.veltarex.scrm.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.ZalteZa.model.BaseModel;
import com.external.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.Protocol.bean.USER;
import com.veltarex.scrm.SESSION;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user: login (no=10), password change (no=60), avatar upload (no=70). The login is kept
 * in SharedPreferences "user_info" (isLogin, user, uid, token, username) and in SESSION.
 */
public class UserModel extends BaseModel {
    /**
     * The field is static so getDefault_store_id and other static callers can read it without an
     * instance. It is null when no one is signed in.
     */
    public static USER user;

    private static UserModel instance;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    private String loginName;

    public static UserModel getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new UserModel(context);
        }
        return instance;
    }

    private UserModel(Context context) {
        super(context);
        mShared = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();
        // Cleared first, so a failed restore leaves no user behind from an earlier instance.
        user = null;
        restore();
    }

    /** Reads the stored login back into user and SESSION. */
    private void restore() {
        SESSION.getInstance().uid = mShared.getString("uid", "");
        SESSION.getInstance().token = mShared.getString("token", "");
        String json = mShared.getString("user", "");
        // Only a login flagged true with a non-empty stored user is restored. Unreadable JSON
        // leaves user null, and isLogin then reports false.
        if (mShared.getBoolean("isLogin", false) && json.length() > 0) {
            try {
                USER restored = new USER();
                restored.fromJson(new JSONObject(json));
                user = restored;
            } catch (JSONException e) {
                user = null;
            }
        }
    }

    public boolean isLogin() {
        boolean login = mShared.getBoolean("isLogin", false);
        // If user was dropped while the login flag is still set, it is read back before answering.
        if (login && user == null) {
            restore();
        }
        return login && user != null;
    }

    public static String getToken() {
        return SESSION.getInstance().token;
    }

    /** The store the user works in now: the one picked on the home screen, else the user's own. */
    public static String getDefault_store_id() {
        if (user == null) {
            return "";
        }
        // For example, default_store_id "" and store_id "7" gives "7", and both null gives "".
        if (user.default_store_id != null && user.default_store_id.length() > 0) {
            return user.default_store_id;
        }
        return user.store_id == null ? "" : user.store_id;
    }

    public void login(String username, String password) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        // Kept so the name typed at login is saved under "username" once the answer succeeds.
        loginName = username;
        post(10, params);
    }

    public void password(String oldPassword, String newPassword) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", getToken());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        post(60, params);
    }

    public void avatar(File file) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", getToken());
        // The file is sent as the multipart field "head_image", together with the token.
        upload(70, params, "head_image", file);
    }

    /** Ends the login: "user_info" and SESSION forget it, and the user's cached data goes. */
    public void logout() {
        // commit writes synchronously, so the stored login is gone before SESSION is cleared.
        mEditor.putBoolean("isLogin", false);
        mEditor.remove("user");
        mEditor.putString("uid", "");
        mEditor.putString("token", "");
        mEditor.commit();
        SESSION.getInstance().uid = "";
        SESSION.getInstance().token = "";
        user = null;
        clearUserData();
    }

    /** The user's own logout: as logout, and the user's avatar and pending push page are forgotten too. */
    public void manualLogout() {
        // These two keys are removed only on the user's own logout; logout alone keeps them.
        mEditor.remove("head_image");
        mEditor.remove("message_url");
        mEditor.commit();
        logout();
    }

    private void clearUserData() {
        HomeModel homeModel = HomeModel.getInstance(mContext);
        homeModel.home_data = null;
        homeModel.aiResponse = null;
        MessageModel.deleteAll();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith("?no=10")) {
            LoginResponse response = new LoginResponse();
            response.fromJson(jo);
            if (succeeded(jo) && response.user != null) {
                // Cleared before the new user is set, so screens do not show the previous
                // account's data.
                clearUserData();
                user = response.user;
                mEditor.putBoolean("isLogin", true);
                mEditor.putString("user", user.toJson().toString());
                mEditor.putString("uid", user.user_id);
                mEditor.putString("token", response.token);
                mEditor.putString("head_image", user.head_image);
                mEditor.putString("username", loginName);
                mEditor.commit();
                SESSION.getInstance().uid = user.user_id;
                SESSION.getInstance().token = response.token;
            } else {
                showError(jo);
            }
        } else if (url.endsWith("?no=60")) {
            // A null answer is reported, and the method returns without calling super, so
            // listeners hear nothing.
            if (jo == null) {
                showError(null);
                return;
            }
            if (!succeeded(jo)) {
                showError(jo);
            }
        } else if (url.endsWith("?no=70")) {
            if (!succeeded(jo)) {
                showError(jo);
                return;
            }
            // Without a signed-in user, the new avatar url is not stored.
            if (user != null) {
                // getJSONObject and getString throw if data.head_image is missing, which skips
                // both saving and notifying.
                user.head_image = jo.getJSONObject("data").getString("head_image");
                mEditor.putString("user", user.toJson().toString());
                mEditor.putString("head_image", user.head_image);
                mEditor.commit();
            }
        }
        super.OnMessageResponse(url, jo, status);
    }
}
