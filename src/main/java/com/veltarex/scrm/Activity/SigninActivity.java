/*
 * Runs the sign-in screen: it collects an account and password, checks the network, the consent
 * flag and empty fields, then encrypts the password with an RSA public key from the assets and
 * hands it, Base64-encoded, to the shared UserModel. The reply comes back through
 * OnMessageResponse, which opens SplashActivity on success and otherwise returns focus to the
 * password. A first-run consent dialog gates both the permission request and login through the
 * FIRST flag in the "user_info" preferences. Text, focus and layout callbacks keep the login
 * button state, field underlines and scroll position in step with the soft keyboard.
 */
package com.veltarex.scrm.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.Base64Utils;
import com.ZalteZa.Utils.RSAUtils;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.external.eventbus.EventBus;
import com.vondear.rxtool.RxBarTool;
import com.vondear.rxtool.RxDeviceTool;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.LogUtils;
import com.veltarex.scrm.Utils.PermissionUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.ZhuanApp;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

public class SigninActivity extends BaseActivity implements BusinessResponse, OnClickListener, OnFocusChangeListener, TextWatcher {

    /**
     * Private "user_info" preferences; the FIRST flag read here defaults to true and is written
     * false only by the consent dialog's agree button, and "username" is read to prefill the
     * account field.
     */
    private SharedPreferences mShared;
    private SharedPreferences.Editor mEditor;
    /**
     * Shared model that sends the login request and reports back to this activity through
     * OnMessageResponse while it is registered as a listener.
     */
    private UserModel mUserModel;
    /**
     * Progress dialog shown while a login request is in flight; OnMessageResponse and the second
     * back press dismiss it.
     */
    private MyProgressDialog dialog;
    private EditText mUsername;
    private EditText mPassword;
    private ImageView clearEditText;
    private ImageView changePasswordHideShow;
    private Button mLogin;
    private LinearLayout mFindpass;
    private LinearLayout mReg;
    private LinearLayout mService;
    private CheckBox checkBox;
    private TextView legality_text;
    private View username_line;
    private View password_line;
    private LinearLayout root_layout;
    private ScrollView scrollView;
    private LinearLayout ll_root;
    private FrameLayout bottom_cell;


    /**
     * Treats a large gap between the window's root height and root_layout's height as the soft
     * keyboard being open, and scrolls the form up.
     */
    ViewTreeObserver.OnGlobalLayoutListener rootListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int rootHeight = root_layout.getRootView().getHeight();
            int mainTop = root_layout.getHeight();
            // For example, a 1920 px root view with root_layout at 1100 px gives 820, above the
            // 200 px threshold, so the form scrolls.
            int heightDiff = rootHeight - mainTop;

            LogUtils.d("SigninActivity", "onGlobalLayout heightDiff:" + heightDiff);

            if (heightDiff > 200) {
                // Posting runs the scroll after the current layout pass, so the ScrollView already
                // has its new size.
                scrollView.post(new Runnable() {
                    public void run() {
                        // The target is a quarter of the screen height, e.g. 480 px on a 1920 px
                        // screen.
                        scrollView.scrollTo(0, RxDeviceTool.getScreenHeight(SigninActivity.this) / 4);
                        scrollView.smoothScrollTo(0, RxDeviceTool.getScreenHeight(SigninActivity.this) / 4);
                    }
                });

            }

        }
    };

    @Override
    public int getStatusBarColor() {
        return super.getStatusBarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b0_signin);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.che_color));
        // Every WebView cookie is dropped each time this screen is created, so web pages opened
        // from it start with no earlier cookies.
        CookieSyncManager.createInstance(ZhuanApp.getInstance().getApplicationContext());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();

        mShared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditor = mShared.edit();

        mUsername = (EditText) findViewById(R.id.et_mobile);
        mPassword = (EditText) findViewById(R.id.et_verify_code);
        mLogin = (Button) findViewById(R.id.btn_login);
        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        if (root_layout != null) {
            root_layout.getViewTreeObserver().addOnGlobalLayoutListener(rootListener);
        }

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);
        // Fixes the form container to the full display height minus the status bar, e.g. 1920 - 72
        // = 1848 px, so the content fills one screen and can still scroll up when the keyboard
        // opens.
        ViewGroup.LayoutParams params = ll_root.getLayoutParams();
        // 当前设备的高度
        int height = getDisplayMetrics(this).heightPixels;
        params.height = height - RxBarTool.getStatusBarHeight(this);
        ll_root.setLayoutParams(params);
        bottom_cell = (FrameLayout) findViewById(R.id.bottom_cell);

        mFindpass = (LinearLayout) findViewById(R.id.findpass);
        mReg = (LinearLayout) findViewById(R.id.reg);
        mService = (LinearLayout) findViewById(R.id.service);

        clearEditText = (ImageView) findViewById(R.id.clearEditText);
        changePasswordHideShow = (ImageView) findViewById(R.id.changePasswordHideShow);
        // Tag "0" means the password is hidden and "1" means it is shown; the
        // changePasswordHideShow click case switches between them.
        changePasswordHideShow.setTag("0");

        username_line = findViewById(R.id.username_line);
        password_line = findViewById(R.id.password_line);

        checkBox = (CheckBox) findViewById(R.id.check);

        legality_text = (TextView) findViewById(R.id.legality_text);

        mUsername.setOnFocusChangeListener(this);
        mPassword.setOnFocusChangeListener(this);
        mUsername.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);
        mUsername.setOnClickListener(this);
        mPassword.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mFindpass.setOnClickListener(this);
        mReg.setOnClickListener(this);
        mService.setOnClickListener(this);
        clearEditText.setOnClickListener(this);
        changePasswordHideShow.setOnClickListener(this);
        // Same rule as afterTextChanged: login is enabled only when both fields are non-empty and
        // the consent box is checked, so the two places must change together.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (!TextUtils.isEmpty(mUsername.getText().toString()) && !TextUtils.isEmpty(mPassword.getText().toString())

                        && checked) {
                    mLogin.setEnabled(true);

                } else {
                    mLogin.setEnabled(false);
                }
                // Keeps the cursor at the end of whichever field has focus after the box is
                // toggled.
                if (mUsername.hasFocus()) {
                    int index = mUsername.getText().length();
                    mUsername.setSelection(index);

                } else if (mPassword.hasFocus()) {
                    int index = mPassword.getText().length();
                    mPassword.setSelection(index);

                }
            }
        });

        // Taps outside do not cancel the progress dialog; it closes through the login reply or the
        // second back press.
        dialog = new MyProgressDialog(this, "登录中...");
        dialog.setCanceledOnTouchOutside(false);

        mUserModel = UserModel.getInstance(this);
        // Registers for login replies; onDestroy removes this listener and onKeyDown removes it on
        // the second back press.
        mUserModel.addResponseListener(this);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("我已仔细阅读并同意《易车服服务条款》和《隐私权政策》");

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openWebView(SigninActivity.this, BeeQuery.hostUrl() + "veltarexAgreement.html?package=" + getPackageName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.che_color));
                ds.setUnderlineText(false);
            }
        };
        // Offsets are character positions in the appended text with an exclusive end, so 9..17
        // covers the opening bracket and the seven-character service-terms title; changing the
        // text means recounting them.
        style.setSpan(clickableSpan, 9, 17, 0);


        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openWebView(SigninActivity.this, BeeQuery.hostUrl() + "veltarexLegality.html?package=" + getPackageName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.che_color));
                ds.setUnderlineText(false);
            }
        };
        // 19..25 covers the second opening bracket and the five-character privacy-policy title.
        style.setSpan(clickableSpan2, 19, 25, 0);

        //配置给TextView
        legality_text.setMovementMethod(LinkMovementMethod.getInstance());
        legality_text.setText(style, TextView.BufferType.SPANNABLE);
        // A transparent highlight keeps a tapped link from flashing a background color.
        legality_text.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));


        // Registers onEvent with the default EventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // On first run the consent dialog must be accepted before permissions are requested; after
        // that they are requested straight away.
        boolean first = mShared.getBoolean("FIRST", true);
        if (first) {
            showDialog();
        } else {
            openPermission();
        }
    }

    public void openPermission() {
        // Posting defers the permission request until the current callback, onCreate or the dialog
        // click, has returned. ZhuanApp.REQUEST_READ_PHONE_STATE identifies it.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                String permissionsStr[] = {"android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
                        "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.INTERNET"};
                PermissionUtils.showDialogForPermission(SigninActivity.this, ZhuanApp.REQUEST_READ_PHONE_STATE, permissionsStr);
            }
        });
    }

    /**
     * Shows the non-cancelable consent dialog whose links open the service terms and privacy
     * policy in a WebView.
     */
    private void showDialog() {

        final Dialog mDialog = new Dialog(this, R.style.Teldialog);
        mDialog.setContentView(R.layout.dialog_show);
        mDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so only the cancel or agree button can.
        mDialog.setCancelable(false);
        mDialog.show();

        TextView tv_content = (TextView) mDialog.findViewById(R.id.tv_content);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("请您务必仔细阅读并透彻理解本《易车服服务条款》和《隐私权政策》内容，在确认充分理解并同意后方可使用相关产品和服务。如您确认并同意，请点击“同意”开始接受我们的服务。");

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openWebView(SigninActivity.this, BeeQuery.hostUrl() + "veltarexAgreement.html?package=" + getPackageName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.che_color));
                ds.setUnderlineText(false);
            }
        };
        // Same offset scheme as the inline text: 14..22 covers the opening bracket and the terms
        // title in the longer dialog text.
        style.setSpan(clickableSpan, 14, 22, 0);


        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.openWebView(SigninActivity.this, BeeQuery.hostUrl() + "veltarexLegality.html?package=" + getPackageName());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.che_color));
                ds.setUnderlineText(false);
            }
        };
        // 24..30 covers the second opening bracket and the privacy-policy title.
        style.setSpan(clickableSpan2, 24, 30, 0);

        //配置给TextView
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(style, TextView.BufferType.SPANNABLE);
        tv_content.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; FIRST stays true, so the next login tap shows it
                // again and no permission request is made.
                mDialog.dismiss();

            }
        });
        mDialog.findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // commit writes synchronously, so FIRST is already false if the user taps login
                // straight after agreeing.
                mEditor.putBoolean("FIRST", false).commit();
                // Checking the box also runs its listener, which may enable login if both fields
                // are already filled.
                checkBox.setChecked(true);
                // 申请权限
                openPermission();

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both field values are read for every click, though only the login case uses them.
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        switch (v.getId()) {
            case R.id.btn_login:
                // A network value of 0 from the app object is treated as no connection, and the
                // request is not sent.
                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    return;
                }

                // Repeats the first-run check, so login cannot proceed until the consent dialog
                // has been accepted.
                boolean first = mShared.getBoolean("FIRST", true);
                if (first) {
                    showDialog();
                    return;
                }

                // Only an exactly empty string is rejected; whitespace is sent as is.
                if ("".equals(username)) {
                    ToastView toast = new ToastView(this, "请输入手机号或帐号");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mUsername.requestFocus();
                    break;
                }

                if ("".equals(password)) {
                    ToastView toast = new ToastView(this, "密码不能为空");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    mPassword.requestFocus();
                    break;
                }

                CloseKeyBoard();
                try {

                    // The key is read from the assets on every login tap; the password's UTF-8
                    // bytes are RSA-encrypted and Base64-encoded before going to UserModel.login,
                    // so the plain password is never passed to the model.
                    PublicKey publicKey = RSAUtils.loadPublicKey(getAssets().open("public_key_development.pem"));
                    byte[] encryptByte = RSAUtils.encryptData(password.getBytes("UTF-8"), publicKey);
                    String afterencrypt = Base64Utils.encode(encryptByte);
                    mUserModel.login(username, afterencrypt);
                    // The check keeps a quick second tap from showing the dialog twice.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                    // The button stays disabled until OnMessageResponse or the second back press
                    // re-enables it.
                    mLogin.setEnabled(false);

                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            case R.id.findpass:
                Intent intent = new Intent(SigninActivity.this, WebViewActivity.class);
                // The reset, apply and service pages are opened by passing a "weburl" extra to
                // WebViewActivity, each with the app's package name as a query parameter.
                intent.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/resetpassword.html?package=" + getPackageName());
                startActivity(intent);
                break;

            case R.id.reg:
                Intent intent3 = new Intent(SigninActivity.this, WebViewActivity.class);
                intent3.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/apply.html?package=" + getPackageName());
                startActivity(intent3);
                break;

            case R.id.service:
                Intent intent2 = new Intent(SigninActivity.this, WebViewActivity.class);
                intent2.putExtra("weburl", BeeQuery.hostUrl() + "mmalls/customerSer.html?package=" + getPackageName());
                startActivity(intent2);
                break;

            case R.id.clearEditText:
                // Clears only the account field; the password is left untouched.
                mUsername.setText("");
                break;

            case R.id.changePasswordHideShow:
                // Tag "0" means hidden: the field switches to visible-password input and the icon
                // to the hide image; tag "1" restores the password type.
                if ("0".equals(changePasswordHideShow.getTag())) {
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    changePasswordHideShow.setImageResource(R.drawable.icon_hide_normal);
                    changePasswordHideShow.setTag("1");

                } else if ("1".equals(changePasswordHideShow.getTag())) {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    changePasswordHideShow.setImageResource(R.drawable.icon_show_normal);
                    changePasswordHideShow.setTag("0");

                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles every reply the model reports; the button and progress dialog are reset first, so
     * even replies that are ignored below unlock the form.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        mLogin.setEnabled(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        if (jo == null) {
            return;
        }
        // Only replies whose URL contains "?no=10" are handled as login results; any other
        // request's reply is dropped.
        if (!url.contains("?no=10")) {
            return;
        }
        LoginResponse response = new LoginResponse();
        response.fromJson(jo);
        // An error value of 0 means success: SplashActivity is started with isClick false and this
        // screen is finished.
        if (response.error == 0) {
            SplashActivity.isClick = false;
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            mPassword.requestFocus();
        }
    }


    /**
     * Hides the soft keyboard using the account field's window token, which serves for the whole
     * window.
     */
    private void CloseKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mUsername.getWindowToken(), 0);// 隐藏键盘

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back twice stops login replies; they come again when the screen is back.
        mUserModel.addResponseListener(this);

        // Prefills the account from the stored "username" and moves focus to the password; with
        // nothing stored both fields are left as they are.
        String username = mShared.getString("username", "");

        if (!TextUtils.isEmpty(username)) {
            mUsername.setText(username);
            mPassword.requestFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mUserModel.removeResponseListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives events posted to the default EventBus; each event is read as a Message, and what ==
     * 0 closes this screen.
     */
    public void onEvent(Object event) {

        Message msg = (Message) event;

        if (msg.what == 0) {
            finish();
        }
    }

    /**
     * The first back press arms isExit and shows a toast; a second press within 3 seconds sends
     * the task to the background instead of finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                ToastView toast = new ToastView(getApplicationContext(), getString(R.string.exit_again));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // After 3000 ms the handler clears isExit, so a second press later than that
                // counts as a new first press.
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                // Pending login responses are no longer delivered here until onResume.
                mUserModel.removeResponseListener(this);
                mLogin.setEnabled(true);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                moveTaskToBack(true);
            }
        }

        // False is returned for every key, whether or not it was back.
        return false;
    }

    /**
     * Handles only the delayed reset message sent from onKeyDown, whatever its what value.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * True between the first back press and the 3-second reset.
     */
    private boolean isExit = false;

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The focused field's underline turns the theme color and the other turns the black color,
        // and the cursor moves to the end of the focused field's text.
        if (view == mUsername && hasFocus) {
            LogUtils.d("SigninActivity", "mUsername hasFocus:" + hasFocus);
            username_line.setBackgroundColor(getResources().getColor(R.color.che_color));
            password_line.setBackgroundColor(getResources().getColor(R.color.ec_black));
            mUsername.setSelection(mUsername.getText().length());
        } else if (view == mPassword && hasFocus) {
            LogUtils.d("SigninActivity", "mPassword hasFocus:" + hasFocus);
            username_line.setBackgroundColor(getResources().getColor(R.color.ec_black));
            password_line.setBackgroundColor(getResources().getColor(R.color.che_color));
            mPassword.setSelection(mPassword.getText().length());
        }

        // Whichever field has focus, the form scrolls so the login button's top is at the top of
        // the ScrollView, keeping the button visible above the keyboard.
        if (mUsername.hasFocus()) {
            LogUtils.d("SigninActivity", "mUsername scrollView post");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, mLogin.getTop());
                    scrollView.smoothScrollTo(0, mLogin.getTop());

                }
            });

        } else if (mPassword.hasFocus()) {
            LogUtils.d("SigninActivity", "mPassword scrollView post");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, mLogin.getTop());
                    scrollView.smoothScrollTo(0, mLogin.getTop());
                }
            });

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.d("SigninActivity", "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.d("SigninActivity", "onTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.d("SigninActivity", "afterTextChanged");

        // Runs after edits to either field, since both share this watcher; the enable rule matches
        // the checkbox listener.
        if (!TextUtils.isEmpty(mUsername.getText().toString())

                && !TextUtils.isEmpty(mPassword.getText().toString()) && checkBox.isChecked()) {

            mLogin.setEnabled(true);

        } else {
            mLogin.setEnabled(false);
        }
        // Moves the cursor to the end of the focused field, so a single insert or delete mid-text
        // still leaves it at the end.
        if (mUsername.hasFocus()) {
            int index = mUsername.getText().length();
            mUsername.setSelection(index);

        } else if (mPassword.hasFocus()) {
            int index = mPassword.getText().length();
            mPassword.setSelection(index);

        }

    }


    /**
     * 获取屏幕设备的高宽
     *
     * @param activity 上下文对象
     */
    public static DisplayMetrics getDisplayMetrics(Context activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Above API 16 getRealMetrics reports the full display including system bars; older
        // versions fall back to getMetrics, which leaves out areas such as the navigation bar.
        if (Build.VERSION.SDK_INT > 16) {
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics;
    }
}
