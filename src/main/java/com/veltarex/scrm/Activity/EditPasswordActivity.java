/*
 * Lets a signed-in user change the password. onClick checks the three fields, then encrypts the
 * old and new passwords with an RSA public key read from the app assets, Base64-encodes them and
 * hands them to the shared UserModel. The result arrives through OnMessageResponse, which this
 * activity receives because it registers with UserModel in onCreate and unregisters in onDestroy.
 * On success it clears the stored login values in the "user_info" preferences and the SESSION
 * singleton, then relaunches SplashActivity. An error code of -10 puts focus back on the
 * old-password field.
 */
package com.veltarex.scrm.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.PasswordResponse;
import com.veltarex.scrm.R;
import com.veltarex.scrm.SESSION;

import java.io.InputStream;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity implements
        BusinessResponse, View.OnClickListener {
    private FrameLayout common_toolbar;
    private TextView mTitle;
    private ImageView mBack;

    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mReNewPassword;
    private Button mSave;
    private UserModel mUserModel;
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c13_edit_password);

        // The "user_info" preferences hold the login values (isLogin, user, uid, token) that a
        // successful change clears, so the editor is created once here and reused in
        // OnMessageResponse.
        mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        common_toolbar = (FrameLayout) this.findViewById(R.id.common_toolbar);

        mTitle = (TextView) this.findViewById(R.id.top_view_title);
        mTitle.setText("修改密码");
        mBack = (ImageView) this.findViewById(R.id.top_view_back);

        mOldPassword = (EditText) this.findViewById(R.id.old_password);
        mNewPassword = (EditText) this.findViewById(R.id.new_password);

        mReNewPassword = (EditText) this.findViewById(R.id.re_new_password);

        mSave = (Button) this.findViewById(R.id.save);

        mSave.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // UserModel comes from getInstance and may outlive this activity, so this registration
        // must be paired with the removeResponseListener call in onDestroy.
        mUserModel = UserModel.getInstance(this);
        mUserModel.addResponseListener(this);

    }

    @Override
    protected void onDestroy() {
        mUserModel.removeResponseListener(this);
        super.onDestroy();
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Only responses whose URL contains "?no=60" are handled here; responses to any other
        // request are ignored.
        if (url.contains("?no=60")) {
            PasswordResponse result = new PasswordResponse();
            result.fromJson(jo);
            // Error 0 is treated as success. Any code other than 0 or -10 falls through with no
            // toast and no focus change.
            if (result.error == 0) {
                ToastView toast = new ToastView(this,
                        getString(R.string.change_password_success));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // 修改密码, 成功后退出登录状态
                mEditor.putBoolean("isLogin", false);
                mEditor.remove("user");
                mEditor.putString("uid", "");
                mEditor.putString("token", "");
                // commit applies the edits before the SESSION fields are read back from the same
                // preferences, so uid and token both become empty strings.
                mEditor.commit();

                SESSION.getInstance().uid = mShared.getString("uid", "");
                SESSION.getInstance().token = mShared.getString("token", "");
                // Resets SplashActivity's static isClick flag before that activity is started
                // again.
                SplashActivity.isClick = false;

                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                // The activity finishes so that Back from the splash screen does not return to a
                // form whose password was already changed.
                finish();

            } else if (result.error == -10) {// 密码错误
                mOldPassword.requestFocus();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, including Back. A whitespace-only
        // entry such as "   " becomes "" and counts as empty.
        String old_password = mOldPassword.getText().toString().trim();
        String new_password = mNewPassword.getText().toString().trim();
        String re_new_password = mReNewPassword.getText().toString().trim();
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.save:

                // Checks run in order: old empty, old length, new empty, new length, then match,
                // and the first failure wins. For example, an old password "abc12" has length 5,
                // fails the 6-to-16 range and shows the length toast in the outer else.
                if ("".equals(old_password)) {
                    ToastView toast = new ToastView(this,
                            "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                    mOldPassword.setText("");
                } else if(old_password.length()>=6&&old_password.length()<=16){
                    if ("".equals(new_password)) {
                        ToastView toast = new ToastView(this,
                                "新密码不能为空");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mNewPassword.requestFocus();
                        mNewPassword.setText("");
                    } else if(new_password.length()>=6&&new_password.length()<=16) {
                        // The confirmation is compared after trimming, so "secret1 " and "secret1"
                        // match.
                        if (!new_password.equals(re_new_password)) { // 两次密码不一样
                            ToastView toast = new ToastView(this,
                                    getString(R.string.two_passwords_differ_hint));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mReNewPassword.requestFocus();
                        } else {
                            // Both passwords are encrypted with the same key loaded from the
                            // assets, and each is UTF-8 encoded before encryption.
                            try {
                                // 获取公钥
                                InputStream key = getAssets().open("public_key_development.pem");
                                // 公钥加密
                                PublicKey publicKey = RSAUtils.loadPublicKey(key);
                                // The local variables are overwritten with the Base64 ciphertext,
                                // so from here on they no longer hold the typed text.
                                byte[] encryptedData_newpwd = RSAUtils.encryptData(new_password.getBytes("UTF-8"), publicKey);
                                new_password = Base64Utils.encode(encryptedData_newpwd);
                                byte[] encryptedData_oldpwd = RSAUtils.encryptData(old_password.getBytes("UTF-8"), publicKey);
                                old_password = Base64Utils.encode(encryptedData_oldpwd);

                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                            // The request is sent with the encrypted values; its outcome comes
                            // back through OnMessageResponse.
                            mUserModel.password(old_password, new_password);
                         }
                    }else{
                        ToastView toast = new ToastView(this,"密码长度6~16位");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        mNewPassword.requestFocus();
                    }
                }else{
                    ToastView toast = new ToastView(this,"密码长度6~16位");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mOldPassword.requestFocus();
                }
                break;
        }
    }
}
