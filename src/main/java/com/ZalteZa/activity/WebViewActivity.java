package com.ZalteZa.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.Utils.FileUtils;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.ToastView;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.external.androidquery.callback.AjaxStatus;
import com.tsy.sdk.pay.weixin.WXPay;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.Model.PosModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.Protocol.bean.H5;
import com.veltarex.scrm.Protocol.bean.HOME_MENU;
import com.veltarex.scrm.Protocol.bean.LoginResponse;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.MyRefreshListener;
import com.veltarex.scrm.Utils.PermissionPageUtils;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.View.PopWindowWight;
import com.veltarex.scrm.View.WebViewImgSelectDialog;
import com.veltarex.scrm.ZhuanApp;
import com.veltarex.scrm.paysdk.PayListener;
import com.veltarex.scrm.paysdk.PaySDK;
import com.veltarex.scrm.paysdk.PaySDKFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements BusinessResponse so that PosModel replies reach OnMessageResponse, and
 * EasyPermissions.PermissionCallbacks for runtime permission results. Request code 1 is used by
 * the camera upload path and 2 by image saving; only code 1 has a follow-up action once the
 * permission is granted.
 */
public class WebViewActivity extends BaseActivity implements BusinessResponse, EasyPermissions.PermissionCallbacks {
    /**
     * Opened on the "user_info" preferences in onCreate. Its editor is written only by the
     * newuniquewebview link, which stores "message_url" before returning to MainActivity.
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;
    private static final String TAG = "[WebViewActivity]";
    public static final String WEBURL = "weburl";
    static final String[] PERMISSION = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE, Manifest.permission.INTERNET};

    /**
     * Starts a new instance that loads the given URL. Only the WEBURL extra is set, so the new
     * screen has no menu, share or ad extras, and its add, share and refresh buttons follow that
     * empty state.
     */
    public static void openWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEBURL, url);
        context.startActivity(intent);
    }

    private TextView titleTextView;
    private ImageView web_back, goForward, reload;
    WebView webView;
    ProgressBar pb;
    private PosModel posModel;
    /**
     * Merchant settings filled at the end of onCreate and read by toPayApp. Both "mchntNo" and
     * "terminalNo" must be non-null, or a POS payment is refused with a toast.
     */
    private HashMap<String, Object> map;
    /**
     * Start URL from the Intent, which may later carry added app_token and app_store_id
     * parameters. It is also the link shared when user_share is set. Inside
     * shouldOverrideUrlLoading a parameter with the same name hides this field.
     */
    String url;
    private HOME_MENU menu;
    /**
     * Page titles, appended on every onReceivedTitle and trimmed by web_back and the back key. Its
     * first entry becomes the share title when user_share is set.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    /**
     * H5 menu entries whose h5_type matched "add", "share" or "refresh" during menu parsing. A
     * null entry keeps the matching button hidden, both in onCreate and in showRight.
     */
    public H5 add, share, refresh;
    private ImageView top_view_add, top_view_share, top_view_refresh, top_view_close, top_view_back;
    /**
     * A non-empty value shows the share button even without a menu share entry, and makes each
     * share handler send the current url with the page title.
     */
    String user_share = "";
    /**
     * A non-empty value makes back, close and the hardware back key go to MainActivity instead of
     * navigating the page history.
     */
    String user_ad = "";

    /**
     * Builds the whole screen. The order matters: url is read first, WXPay is set up before any
     * install check, and webView is looked up before the start page is loaded and the clients are
     * attached. The click listeners declared earlier read fields such as webView only at click
     * time, so it is fine that they are created before those fields are assigned.
     */
    @SuppressLint({"JavascriptInterface", "WrongConstant"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Reads the start URL from the WEBURL extra, the same key openWebView and every new-window
        // link use.
        url = WebViewActivity.this.getIntent().getStringExtra(WEBURL);
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();
        Uri data = intent.getData();
        System.out.println("scheme:" + scheme);
        // Parts of a deep-link data Uri are only printed. They do not change which URL gets
        // loaded.
        if (data != null) {
            String host = data.getHost();
            String path = data.getPath();
            String encodedPath = data.getEncodedPath();
            String queryString = data.getQuery();
            String id = data.getQueryParameter("id");
            System.out.println("host:" + host);
            System.out.println("dataString:" + dataString);
            System.out.println("id:" + id);
            System.out.println("path:" + path);
            System.out.println("path1:" + encodedPath);
            System.out.println("queryString:" + queryString);
        }
        // Must run before any WXPay.getInstance() call, because the share button and the wxpay,
        // shareImg and share links all ask it whether WeChat is installed.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        user_share = WebViewActivity.this.getIntent().getStringExtra("user_share");
        user_ad = WebViewActivity.this.getIntent().getStringExtra("user_ad");
        top_view_back = findViewById(R.id.top_view_back);
        top_view_close = findViewById(R.id.top_view_close);
        // In ad mode the close button gets the R.drawable.cha icon and back is hidden, since both
        // would lead to MainActivity anyway.
        if(!TextUtils.isEmpty(user_ad)){
            top_view_close.setImageResource(R.drawable.cha);
            top_view_back.setVisibility(View.GONE);
        }else{
            top_view_back.setVisibility(View.VISIBLE);
        }
        shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
        pb = findViewById(R.id.pb);
        pb.setMax(100);
        titleTextView = findViewById(R.id.top_view_title);

        top_view_add = findViewById(R.id.top_view_add);

        // A tap with no "add" menu entry does nothing. Otherwise add.h5_url opens in a new
        // WebViewActivity without the menu extra.
        top_view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add != null) {
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(WEBURL, add.h5_url);
                    startActivity(intent);
                }
            }
        });
        top_view_share = findViewById(R.id.top_view_share);
        top_view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs either a menu share entry or user_share. Inside each platform
                // handler user_share wins, so the menu entry is used only when user_share is
                // empty. In that case share came from parsing the menu, so menu is non-null too.
                if ((share != null) || !TextUtils.isEmpty(user_share)) {
                    // Worked out when the button is tapped. If any title has been received, the
                    // first one is used, for example ["Home","Detail"] gives "Home". Otherwise the
                    // current title text is used.
                    final String shareTitle = titleList.isEmpty() ? titleTextView.getText().toString() : titleList.get(0);
                    // The WeChat install check guards all four targets, QQ and QZone included.
                    // Without WeChat the page receives shareCallback with code 1.
                    if (WXPay.getInstance().getWXApi().isWXAppInstalled()) {
                        PopWindowWight.getInstance().setActivity(WebViewActivity.this).showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
                            // Shares a web card to WeChat chat. With user_share the card carries
                            // url and shareTitle; otherwise it carries share.h5_url and menu.title
                            // as both title and description. The thumbnail is always
                            // R.drawable.logo_login, and results go to uMShareListener.
                            @Override
                            public void llWeixin(View currentFocusView) {
                                UMImage thumb = new UMImage(WebViewActivity.this, R.drawable.logo_login);
                                if (!TextUtils.isEmpty(user_share)) {
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(shareTitle);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(shareTitle);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                } else {
                                    UMWeb web = new UMWeb(share.h5_url);
                                    web.setTitle(menu.title);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(menu.title);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                }
                            }

                            // Same two branches as llWeixin, sent to SHARE_MEDIA.WEIXIN_CIRCLE.
                            @Override
                            public void llWeixinCircle(View currentFocusView) {
                                UMImage thumb = new UMImage(WebViewActivity.this, R.drawable.logo_login);
                                if (!TextUtils.isEmpty(user_share)) {
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(shareTitle);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(shareTitle);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                } else {
                                    UMWeb web = new UMWeb(share.h5_url);
                                    web.setTitle(menu.title);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(menu.title);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                }

                            }

                            // Same two branches as llWeixin, sent to SHARE_MEDIA.QQ.
                            @Override
                            public void llQQ(View currentFocusView) {
                                UMImage thumb = new UMImage(WebViewActivity.this, R.drawable.logo_login);
                                if (!TextUtils.isEmpty(user_share)) {
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(shareTitle);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(shareTitle);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.QQ)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                } else {
                                    UMWeb web = new UMWeb(share.h5_url);
                                    web.setTitle(menu.title);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(menu.title);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.QQ)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                }

                            }

                            // Same two branches as llWeixin, sent to SHARE_MEDIA.QZONE.
                            @Override
                            public void llXinlang(View currentFocusView) {
                                UMImage thumb = new UMImage(WebViewActivity.this, R.drawable.logo_login);
                                if (!TextUtils.isEmpty(user_share)) {
                                    UMWeb web = new UMWeb(url);
                                    web.setTitle(shareTitle);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(shareTitle);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.QZONE)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                } else {
                                    UMWeb web = new UMWeb(share.h5_url);
                                    web.setTitle(menu.title);
                                    web.setThumb(thumb);  //缩略图
                                    web.setDescription(menu.title);
                                    new ShareAction(WebViewActivity.this)
                                            .setPlatform(SHARE_MEDIA.QZONE)
                                            .withMedia(web)//分享内容
                                            .setCallback(uMShareListener)//回调监听器
                                            .share();
                                }

                            }
                        });
                    } else {
                        // Reports the missing or outdated WeChat app to the page by calling its
                        // shareCallback with code 1.
                        webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
                    }
                }
            }
        });
        // The refresh button acts only when a menu "refresh" entry exists. showRight hides the
        // button otherwise.
        top_view_refresh = findViewById(R.id.top_view_refresh);

        top_view_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown again because onProgressChanged hides it when progress
                // reaches 100.
                if (refresh != null) {
                    webView.reload();
                    pb.setVisibility(View.VISIBLE);
                }
            }
        });
        // Must be assigned before loadUrl and before the clients and the JavaScript interface are
        // attached below.
        webView = findViewById(R.id.webview_webView);
        // Default share visibility comes from user_share alone. Menu parsing below can change it.
        if (!TextUtils.isEmpty(user_share)) {
            top_view_share.setVisibility(View.VISIBLE);
        } else {
            top_view_share.setVisibility(View.GONE);
        }
        // The "menu" extra is a JSON string parsed into HOME_MENU. Its h5 list decides which of
        // the add, share and refresh buttons appear.
        String menu_str = WebViewActivity.this.getIntent().getStringExtra("menu");
        if (!TextUtils.isEmpty(menu_str)) {
            // If the menu JSON is malformed, the JSONException is swallowed, and button visibility
            // keeps whatever was set before the failure.
            try {
                JSONObject jsonObject = new JSONObject(menu_str);
                menu = new HOME_MENU();
                menu.fromJson(jsonObject);
                if (menu.h5 != null) {
                    // For each button type, a matching item makes the button visible and stores
                    // the item. A non-matching item hides the button only while no match has been
                    // seen, so list order does not matter. Example [share, add]: after the first
                    // item add is hidden and share is visible; after the second, add becomes
                    // visible and share stays visible. h5_type is lower-cased first, so "Share"
                    // matches, and a later duplicate replaces an earlier one.
                    for (H5 item : menu.h5
                    ) {
                        if (!TextUtils.isEmpty(item.h5_type) && item.h5_type.toLowerCase().equals("add")) {
                            add = item;
                            top_view_add.setVisibility(View.VISIBLE);
                        } else if (add == null) {
                            top_view_add.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(item.h5_type) && item.h5_type.toLowerCase().equals("share")) {
                            share = item;
                            top_view_share.setVisibility(View.VISIBLE);
                        } else if (share == null) {
                            top_view_share.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(item.h5_type) && item.h5_type.toLowerCase().equals("refresh")) {
                            refresh = item;
                            top_view_refresh.setVisibility(View.VISIBLE);
                        } else if (refresh == null) {
                            top_view_refresh.setVisibility(View.GONE);
                        }
                    }
                    // If the menu has no share entry, user_share can still bring the share button
                    // back.
                    if (top_view_share.getVisibility() == View.GONE) {
                        if (!TextUtils.isEmpty(user_share)) {
                            top_view_share.setVisibility(View.VISIBLE);
                        } else {
                            top_view_share.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A menu without an h5 list falls back to user_share for the share button.
                    if (!TextUtils.isEmpty(user_share)) {
                        top_view_share.setVisibility(View.VISIBLE);
                    } else {
                        top_view_share.setVisibility(View.GONE);
                    }
                }

            } catch (org.json.JSONException e) {
            }
        }
        Log.e("AQuery", "url------" + url);
        // With a null url nothing is loaded, though the clients and settings below are still
        // installed.
        if (url != null) {
            // Parameters are added only when the user is logged in and the URL starts with "http".
            // Other schemes load unchanged.
            if (UserModel.getInstance(this).isLogin()) {//登陆后，自动补齐app_token
                if (url.startsWith("http")) {
                    if (!url.contains("app_token") && Uri.parse(BeeQuery.hostUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                        if (url.contains("?")) {
                            url = url + "&app_token=" + URLEncoder.encode(UserModel.getToken());
                        } else {
                            url = url + "?app_token=" + URLEncoder.encode(UserModel.getToken());
                        }
                    }
                    // Unlike the token, app_store_id is added to any http URL whatever its host,
                    // with the same "?" or "&" choice.
                    if (!url.contains("app_store_id")) {
                        if (url.contains("?")) {
                            url = url + "&app_store_id=" + UserModel.getDefault_store_id();
                        } else {
                            url = url + "?app_store_id=" + UserModel.getDefault_store_id();
                        }

                    }
                }
            }
            Log.e("AQuery", "url------" + url);
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {
            // On any SSL error the load is cancelled, so the page is not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Phone links are handed to the system through ACTION_VIEW and never reach the
                // WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("noclose=1")) {
                    // noclose=1 and noback=1 are checked for every URL except tel: links, before
                    // the scheme dispatch. Intercepted custom links therefore change button
                    // visibility too. showRight repeats the same rule when a title arrives.
                    top_view_close.setVisibility(View.GONE);
                } else {
                    top_view_close.setVisibility(View.VISIBLE);
                }
                if (url.contains("noback=1")) {
                    top_view_back.setVisibility(View.GONE);
                } else {
                    top_view_back.setVisibility(View.VISIBLE);
                }
                // WeChat payment links are handed to the system through ACTION_VIEW.
                if (url.startsWith("weixin://wxpay")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("veltarex://gotopos1")) {
                    Uri posUri = Uri.parse(url.replace("veltarex:", "http:"));
                    String orderid = posUri.getQueryParameter("order_id");
                    String pos_type = posUri.getQueryParameter("type");
                    String total_amount = posUri.getQueryParameter("price");
                    toPayApp(orderid, pos_type, total_amount);
                    return true;
                }
                // This POS variant only shows a not-supported toast.
                if (url.startsWith("veltarex://gotopos2")) {
                    ToastUtil.getInstance(WebViewActivity.this).shortToast("暂不支持招商银行POS机");
                    return true;
                }
                // Page callback codes: 0 success, 1 WeChat missing, 2 bad parameters, 3 payment
                // failed, 4 the link could not be decoded. Cancelling shows a toast and sends no
                // page callback.
                if (url.startsWith("veltarex://wxpay")) {
                    if (!WXPay.getInstance().getWXApi().isWXAppInstalled()) {
                        webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
                        return true;
                    }
                    Uri uri;
                    try {
                        uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
                        JSONObject data = new JSONObject();
                        try {
                            // Only non-empty query values are copied into the JSON, so a missing
                            // field is simply absent and left for WXPay to judge.
                            if (!TextUtils.isEmpty(uri.getQueryParameter("appid"))) {
                                data.put("appid", uri.getQueryParameter("appid"));
                            }
                            if (!TextUtils.isEmpty(uri.getQueryParameter("partnerid"))) {
                                data.put("partnerid", uri.getQueryParameter("partnerid"));
                            }
                            if (!TextUtils.isEmpty(uri.getQueryParameter("prepayid"))) {
                                data.put("prepayid", uri.getQueryParameter("prepayid"));
                            }
                            if (!TextUtils.isEmpty(uri.getQueryParameter("noncestr"))) {
                                data.put("noncestr", uri.getQueryParameter("noncestr"));
                            }
                            if (!TextUtils.isEmpty(uri.getQueryParameter("timestamp"))) {
                                data.put("timestamp", uri.getQueryParameter("timestamp"));
                            }
                            if (!TextUtils.isEmpty(uri.getQueryParameter("sign"))) {
                                data.put("sign", uri.getQueryParameter("sign"));
                            }
                            // "package" is always set to the fixed value and is not read from the
                            // link.
                            data.put("package", "Sign=WXPay");
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSON string is the full payment request. Results come back through
                        // the callback and are forwarded to the page's payCallback.
                        WXPay.getInstance().doPay(data.toString(), new WXPay.WXPayResultCallBack() {
                            @Override
                            public void onSuccess() {
                                webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
                            }

                            @Override
                            public void onError(int error_code) {
                                // Error codes other than the three listed reach the page with no
                                // callback.
                                switch (error_code) {
                                    case WXPay.NO_OR_LOW_WX:
                                        webView.loadUrl("javascript:payCallback(1,\"未安装微信或微信版本过低\")");
                                        break;
                                    case WXPay.ERROR_PAY_PARAM:
                                        webView.loadUrl("javascript:payCallback(2,\"参数错误\")");
                                        break;
                                    case WXPay.ERROR_PAY:
                                        webView.loadUrl("javascript:payCallback(3,\"支付失败\")");
                                        break;
                                }
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(getApplication(), "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (UnsupportedEncodingException e) {
                        webView.loadUrl("javascript:payCallback(4,\"链接错误\")");
                    }

                    return true;
                }
                if (url.startsWith("veltarex://alipay")) {
                    final String orderInfo = url.replace("veltarex://alipay?", "");
                    try {
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(WebViewActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                String resultStatus = result.get("resultStatus");
                                String memo = result.get("memo");
                                // "9000" is reported as code 0. Any other status is passed through
                                // as the callback code, with memo as the message.
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:payCallback(0,\"支付成功\")");
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:payCallback(" + resultStatus + ",\"" + memo + "\")");
                                        }
                                    });
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (Exception ex) {
                        // Only errors thrown while creating or starting the thread land here.
                        // Errors inside payV2 happen on the worker thread and are not caught by
                        // this block.
                        webView.loadUrl("javascript:payCallback(-1,\"" + ex.getMessage() + "\")");
                    }
                    return true;
                }
                // Shares an image instead of a web card. The "url" query value is read when the
                // link arrives, and every platform handler shares that image directly.
                if (url.startsWith("veltarex://shareImg")) {
                    if (WXPay.getInstance().getWXApi().isWXAppInstalled()) {
                        Uri sharedata = Uri.parse(url);
                        String imageUrl = sharedata.getQueryParameter("url");
                        PopWindowWight.getInstance().setActivity(WebViewActivity.this).showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
                            @Override
                            public void llWeixin(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, imageUrl);//网络图片

                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(image)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();

                            }

                            @Override
                            public void llWeixinCircle(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, imageUrl);//网络图片
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(image)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }

                            @Override
                            public void llQQ(View currentFocusView) {

                                UMImage image = new UMImage(WebViewActivity.this, imageUrl);//网络图片

                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(image)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }

                            @Override
                            public void llXinlang(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, imageUrl);//网络图片
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .withMedia(image)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }
                        });
                    } else {
                        webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
                    }
                    return true;
                }
                // The url, title, thumb and description query values are decoded by
                // getQueryParameter and captured for the four handlers. A missing parameter is
                // passed on as null.
                if (url.startsWith("veltarex://share")) {
                    if (WXPay.getInstance().getWXApi().isWXAppInstalled()) {
                        Uri sharedata = Uri.parse(url);
                        String shareurl = sharedata.getQueryParameter("url");
                        String title = sharedata.getQueryParameter("title");
                        String thumb = sharedata.getQueryParameter("thumb");
                        String description = sharedata.getQueryParameter("description");
                        PopWindowWight.getInstance().setActivity(WebViewActivity.this).showShareDialog(webView, new PopWindowWight.OnShareDataListener() {
                            @Override
                            public void llWeixin(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, thumb);//网络图片
                                UMWeb web = new UMWeb(shareurl);
                                web.setTitle(title);
                                web.setThumb(image);  //缩略图
                                web.setDescription(description);
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(web)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }

                            @Override
                            public void llWeixinCircle(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, thumb);//网络图片
                                UMWeb web = new UMWeb(shareurl);
                                web.setTitle(title);
                                web.setThumb(image);  //缩略图
                                web.setDescription(description);
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(web)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }

                            @Override
                            public void llQQ(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, thumb);//网络图片
                                UMWeb web = new UMWeb(shareurl);
                                web.setTitle(title);
                                web.setThumb(image);  //缩略图
                                web.setDescription(description);
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.QQ)
                                        .withMedia(web)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }

                            @Override
                            public void llXinlang(View currentFocusView) {
                                UMImage image = new UMImage(WebViewActivity.this, thumb);//网络图片
                                UMWeb web = new UMWeb(shareurl);
                                web.setTitle(title);
                                web.setThumb(image);  //缩略图
                                web.setDescription(description);
                                new ShareAction(WebViewActivity.this)
                                        .setPlatform(SHARE_MEDIA.QZONE)
                                        .withMedia(web)//分享内容
                                        .setCallback(uMShareListener)//回调监听器
                                        .share();
                            }
                        });
                    } else {
                        webView.loadUrl("javascript:shareCallback(1,\"未安装微信或微信版本过低\")");
                    }
                    return true;
                }
                /**
                 * 保存图片
                 * veltarex://saveImg?img=url
                 */
                if (url.startsWith("veltarex://saveImg")) {
                    // Without storage permission, a request with code 2 is made and nothing is
                    // saved. onPermissionsGranted ignores code 2, so the page must send the link
                    // again after the user grants it, and it receives no callback in the meantime.
                    if (EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String url_temp = url.replace("veltarex://saveImg?img=", "");
                        String img_url;
                        try {
                            img_url = URLDecoder.decode(url_temp, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
                            return true;
                        }
                        // The Glide request is submitted here, but target.get() blocks and runs on
                        // a separate thread, because Glide does not allow a blocking get on the
                        // main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FutureTarget<Bitmap> target = Glide.with(WebViewActivity.this).asBitmap().load(img_url).submit();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Bitmap bitmap = target.get();
                                                // 定义年月日时分秒的格式
                                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
                                                // 获取当前date
                                                Date date = new Date(System.currentTimeMillis());
                                                sdf2.format(date);
                                                // ImageUtils.save2Album writes the bitmap as JPEG.
                                                // The scan broadcast that follows asks the media
                                                // scanner to index the new file.
                                                File file = ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG);
                                                if (file.exists()) {
                                                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                                    Uri uri = Uri.parse(file.getAbsolutePath());
                                                    intent.setData(uri);
                                                    ZhuanApp.getInstance().sendBroadcast(intent);
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        webView.loadUrl("javascript:saveImgCallback(0,\"保存成功\")");
                                                    }
                                                });

                                            } catch (Throwable e) {
                                                // Any failure while loading or saving the image,
                                                // including a bad image URL, reports saveImgCallback
                                                // code 1.
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
                                                    }
                                                });
                                            }
                                        }
                                    }).start();

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webView.loadUrl("javascript:saveImgCallback(1,\"保存失败\")");
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        EasyPermissions.requestPermissions(WebViewActivity.this, "请在 设置-应用管理-" +
                                getString(com.vondear.rxui.R.string.app_name) + "-权限管理 (将读写手机存储权限打开)", 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
                if (url.startsWith("veltarex://copyText")) {
                    String url_temp = url.replace("veltarex://copyText?text=", "");
                    try {
                        String text = URLDecoder.decode(url_temp, "UTF-8");
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("text", text);
                        clipboard.setPrimaryClip(clip);
                        webView.loadUrl("javascript:copyTextCallback(0,\"复制成功\")");
                    } catch (UnsupportedEncodingException e) {
                        webView.loadUrl("javascript:copyTextCallback(1,\"复制失败\")");
                    }
                    return true;
                }
                // Stops the current load and opens the scanner with Constant.REQUEST_CODE_LOGIN
                // and an empty URL.
                if (url.startsWith("veltarex://scanlogin.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(WebViewActivity.this, Constant.REQUEST_CODE_LOGIN, "", false, false);
                    return true;
                }
                // Logs the user out and opens SigninActivity with CLEAR_TOP and NEW_TASK, so
                // activities above it in the task are removed.
                if (url.startsWith("veltarex://gologin.html")) {
                    webView.stopLoading();
                    UserModel.getInstance(WebViewActivity.this).logout();
                    Intent intent = new Intent(WebViewActivity.this, SigninActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // Matched by contains, so a URL with "mmalls/login.html" on any host triggers the
                // same logout and sign-in jump.
                if (url.contains("mmalls/login.html")) {
                    webView.stopLoading();
                    UserModel.getInstance(WebViewActivity.this).logout();
                    Intent intent = new Intent(WebViewActivity.this, SigninActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // Matched by contains rather than startsWith. The full link goes to the scanner,
                // and onActivityResult returns the code through scanCodeCallback.
                if (url.contains("veltarex://scancode.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(WebViewActivity.this, Constant.REQUEST_CODE_QR, url, false, false);
                    return true;
                }
                // The scan result comes back in the "cpai" extra and is passed to
                // scanCpaiCallback.
                if (url.startsWith("veltarex://scancpai.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(WebViewActivity.this, Constant.REQUEST_CODE_PAI, url, false, false);
                    return true;
                }
                // The scan result comes back in the "vin" extra and is passed to scanVinCallback.
                if (url.startsWith("veltarex://scanvin.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(WebViewActivity.this, Constant.REQUEST_CODE_VIN, url, false, false);
                    return true;
                }
                // The text after "?url=" is used as the new page URL without decoding. The new
                // screen gets no menu, share or ad extras.
                if (url.startsWith("veltarex://newwebview.html")) {
                    webView.stopLoading();
                    String thisurl = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                    intent.putExtra(WEBURL, thisurl);
                    startActivity(intent);
                    return true;
                }
                // Saves the target URL under "message_url" in "user_info" and returns to
                // MainActivity with CLEAR_TOP, instead of opening it here.
                if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webView.stopLoading();
                    String thisurl = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", thisurl);
                    editor.commit();
                    Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
                // Any URL containing "gohome.html" returns to MainActivity with CLEAR_TOP and
                // NEW_TASK, and is not loaded.
                if (url.contains("gohome.html")) {
                    Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    // When getNetwork() returns 0, the link is dropped and a centred toast is
                    // shown. The page stays where it was.
                    ToastView toast = new ToastView(WebViewActivity.this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return true;
                } else {
                    // All other URLs are loaded into this same view, and the progress bar is shown
                    // until progress reaches 100.
                    Log.e("AQuery", "url------" + url);
                    view.loadUrl(url);
                    pb.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // A non-empty menu.url_title replaces every page title. Each title received is
            // appended to titleList, so a reload adds another entry. showRight then resets the
            // buttons for the URL that now shows.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if ((menu != null) && (menu.url_title != null) && !TextUtils.isEmpty(menu.url_title)) {
                    titleTextView.setText(menu.url_title);
                    titleList.add(menu.url_title);
                } else {
                    titleTextView.setText(title);
                    titleList.add(title);
                }
                showRight(view.getUrl());

            }

            // Progress runs from 0 to 100, matching pb.setMax(100). The bar is hidden at 100 and
            // shown again by reloads and link loads.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);


            }

            // Returning true means this activity now owns filePathCallback and must answer it. The
            // dialog offers camera, file and album choices, each routed through
            // WebViewImgSelectDialogClick.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebViewImgSelectDialog dialog = new WebViewImgSelectDialog(WebViewActivity.this, filePathCallback);
                dialog.ShowDialog(new WebViewImgSelectDialogClick(filePathCallback, fileChooserParams));
                return true;
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("setOnClickListener", "onClick");
            }
        });
        // JavaScript must be enabled both for the "javascript:" callbacks used throughout and for
        // the webJavaScript bridge. DOM storage lets pages keep localStorage data.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // In ad mode, opens MainActivity with a slide animation, notifies MyRefreshListener and
        // finishes. Otherwise goes back in the page history, or finishes when there is none.
        top_view_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(user_ad)){
                    Intent intent = new Intent(WebViewActivity.this,MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    MyRefreshListener.getInstance().onNotity();
                    finish();
                }else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        // In ad mode, does the same MainActivity jump as back. In every mode it then finishes this
        // screen.
        top_view_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(user_ad)){
                    Intent intent = new Intent(WebViewActivity.this,MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    MyRefreshListener.getInstance().onNotity();
                }
                finish();
            }
        });


        web_back = findViewById(R.id.web_back);

        // Goes back one page and drops the newest title when more than one is stored. Example
        // ["A","B","C"]: "C" is removed and "B" is shown. With no history the screen closes.
        web_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (titleList.size() > 1) {
                        titleList.remove(titleList.get(titleList.size() - 1));
                        titleTextView.setText(titleList.get(titleList.size() - 1));
                    }
                } else {
                    finish();
                }
            }
        });


        goForward = findViewById(R.id.goForward);

        goForward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                webView.goForward();

            }
        });


        reload = findViewById(R.id.reload);

        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                webView.reload();
                pb.setVisibility(View.VISIBLE);
            }
        });

        // Registers this activity so that the result of posModel.pos(orderid), called after a POS
        // payment, arrives in OnMessageResponse.
        posModel = PosModel.getInstance(WebViewActivity.this);
        posModel.addResponseListener(this);

        // Default merchant values that toPayApp copies into each POS request. It also writes
        // "order_id" here.
        map = new HashMap<String, Object>();
        map.put("mchntNo", "000000000000000");
        map.put("phone", "0000000000");//手机号码
        map.put("opeNum", "01");//操作员号
        map.put("terminalNo", "00000000");//终端编号
        map.put("mchntName", "示例商户");
        map.put("transType", "02");

        // Exposes WebAppInterface to page scripts as "webJavaScript". Only its
        // @JavascriptInterface methods can be called, and they run on a WebView background thread
        // rather than the UI thread.
        webView.addJavascriptInterface(new WebAppInterface(this), "webJavaScript");

    }

    /**
     * Bridge object for page scripts. mContext is the activity passed in onCreate and is used to
     * start the viewer for openUrl.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from a WebView background thread, so printing is moved to the UI thread. The
         * current WebView content is what gets printed.
         */
        @JavascriptInterface
        public void printHtml(String html) {
            runOnUiThread(() -> {
                createPrintJob(webView);
            });
        }
        /**
         * Only http and https links are opened. Any other scheme, or a string with no scheme,
         * returns without starting anything. Accepted links go to an external viewer through
         * ACTION_VIEW.
         */
        @JavascriptInterface
        public void openUrl(String url){
            Uri uri = Uri.parse(url);
            if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }

    }
    /**
     * Hands the WebView's own print adapter to PrintManager with default attributes under the job
     * name "WebView Print". The system print dialog then handles paper and output.
     */
    public void createPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = "WebView Print";
        printManager.print(
                jobName,
                printAdapter,
                new PrintAttributes.Builder().build()
        );
        PrintedPdfDocument pdfDocument = new PrintedPdfDocument(this,
                new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
    }

    /**
     * Shared by every share action in this activity. It shows a toast for success, failure or
     * cancel, and does nothing on start.
     */
    UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(WebViewActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(WebViewActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(WebViewActivity.this, "您取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Acts only for request code 1 when both camera and storage appear in the granted list.
     * mUploadMessage was already stored by openCamera(callback, params), so the photo result still
     * has a callback to answer.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1 && (perms != null) && (perms.size() >= 2) && perms.contains(Manifest.permission.CAMERA) && perms.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        }
    }

    /**
     * Any denied request first answers a pending upload with null, because the WebView opens no
     * new chooser until the old callback has been answered. It then offers a dialog that jumps to
     * the app's permission settings page.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("请在 设置-应用管理-" + getString(com.vondear.rxui.R.string.app_name) + "-权限管理 (将相机和读写手机存储权限打开)")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PermissionPageUtils permissionPageUtils = new PermissionPageUtils(WebViewActivity.this);
                        permissionPageUtils.jumpPermissionPage();
                    }
                }).show();
    }

    /**
     * Passes the platform result on to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Holds the callback and parameters of one chooser request until the user picks an option. The
     * constructor creates mFileName if needed, because openCamera() does nothing while it is null.
     */
    private class WebViewImgSelectDialogClick implements WebViewImgSelectDialog.OnBottomClick {
        ValueCallback<Uri[]> mFilePathCallback = null;
        WebChromeClient.FileChooserParams mFileChooserParams = null;

        public WebViewImgSelectDialogClick(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mFilePathCallback = filePathCallback;
            mFileChooserParams = fileChooserParams;
            if (null == mFileName) {
                mFileName = new LinkedList<>();
            }
        }

        @Override
        public void OnShootClick() {
            openCamera(mFilePathCallback, mFileChooserParams);

        }

        @Override
        public void OnChooseClick() {
            openLocalFile(mFilePathCallback, mFileChooserParams);
        }

        @Override
        public void OnPhotoAlbumClick() {
            openPhotoAlbumImage(mFilePathCallback, mFileChooserParams);
        }
    }


    /**
     * Names of the camera photo files created in this activity. The last one is the current shot;
     * saveMyBitmap writes to it and onDestroy deletes them all.
     */
    private LinkedList<String> mFileName;

    /**
     * Rule: at most one chooser callback is pending, and every path answers it once and sets it to
     * null. A new request first answers the old one with null.
     */
    private ValueCallback<Uri[]> mUploadMessage = null;
    /**
     * Album picker request code. onActivityResult checks the Constant scan codes first, so these
     * three must not match any of them.
     */
    private int TAKE_PHOTO_ALBUM = 3;
    private int TAKE_PHOTO_REQUEST_CODE = 4;
    private int FILECHOOSER_RESULTCODE = 5;
    /**
     * MediaStore entry created by openCamera() for the camera to write to. onActivityResult reads
     * the photo back from it.
     */
    private Uri mImageUri;

    /**
     * 打开相册选择图片
     *
     * @param filePathCallback
     */
    private void openPhotoAlbumImage(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Opens an image picker through ACTION_GET_CONTENT. Multiple selection is allowed when the
        // page asked for MODE_OPEN_MULTIPLE, and the result comes back as TAKE_PHOTO_ALBUM.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        mUploadMessage = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(Intent.createChooser(i, "选择应用"), TAKE_PHOTO_ALBUM);
    }

    /**
     * 打开本地拍照
     */
    private void openCamera(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored before the permission check, so that a later grant through
        // onPermissionsGranted or a denial can still answer it.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        mUploadMessage = filePathCallback;
        if (EasyPermissions.hasPermissions(WebViewActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(WebViewActivity.this, "请在 设置-应用管理-"
                    + getString(com.vondear.rxui.R.string.app_name) + "-权限管理 (将相机和读写手机存储权限打开)", 1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Names the file "camera_" plus the current milliseconds with ".jpg" and records the name. It
     * inserts a MediaStore row whose DATA path points to that name in the external storage root,
     * then passes the row's Uri as EXTRA_OUTPUT so the camera writes the photo there.
     */
    private void openCamera() {
        if (mFileName != null) {
            String picname = "camera_" + System.currentTimeMillis() + ".jpg";//创建文件名
            mFileName.add(picname);
            File out = new File(Environment.getExternalStorageDirectory(), picname);
            Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.ImageColumns.DATA, out.getAbsolutePath());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mImageUri = WebViewActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(cameraintent, TAKE_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * 打开本地文件选择
     *
     * @param filePathCallback
     */
    private void openLocalFile(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Same flow as the album picker, but accepts any MIME type and returns as
        // FILECHOOSER_RESULTCODE.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
        mUploadMessage = filePathCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(Intent.createChooser(i, "选择应用"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Decodes the stream twice. The first pass reads only the size, and -1 means it could not be
     * decoded, which returns null. The sample size is the integer ratio of the longer side to 768
     * for width or 1024 for height. Example 3000x2000: (int)(3000/768) = 3, and the decoder may
     * round that down to a power of two. A square image matches neither branch and is decoded at
     * full size.
     */
    public static Bitmap getBitmapFormUri(Context ac, Uri uri) throws FileNotFoundException, IOException {
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //图片分辨率以768x1024为标准
        float hh = 1024f;//这里设置高度为1024f
        float ww = 768f;//这里设置宽度为768f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        // Keeps the sample size at least 1, the no-scaling value.
        if (be <= 0)
            be = 1;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;//设置缩放比例
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG to the external storage root under bitName and replaces any
     * existing content. Failures to create or open the file are logged or ignored, and nothing is
     * written.
     */
    public void saveMyBitmap(Bitmap mBitmap, String bitName) {
        File f = new File(Environment.getExternalStorageDirectory(), bitName);
        try {
            f.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {

        }
        if (fOut != null) {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
            }
            try {
                fOut.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes every recorded camera file that still exists as a regular file, and ignores any
     * error.
     */
    private void delMyBitmap() {
        try {
            if (null != mFileName) {
                for (String fileName : mFileName) {
                    File f = new File(Environment.getExternalStorageDirectory(), fileName);
                    if (f.isFile()) {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Scan results come first. Each value is wrapped by JSONObject.quote, so a value such as a"b
     * reaches the page as "a\"b" and cannot break the script. Everything else is treated as a
     * file-chooser result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == Constant.REQUEST_CODE_PAI) && (data != null)) {
            String cpai = data.getStringExtra("cpai");
            webView.loadUrl("javascript:scanCpaiCallback(" + JSONObject.quote(cpai) + ")");
            return;
        }
        if ((requestCode == Constant.REQUEST_CODE_VIN) && (data != null)) {
            String vin = data.getStringExtra("vin");
            webView.loadUrl("javascript:scanVinCallback(" + JSONObject.quote(vin) + ")");
            return;
        }
        if ((requestCode == Constant.REQUEST_CODE_QR) && (data != null)) {
            String code = data.getStringExtra("code");
            webView.loadUrl("javascript:scanCodeCallback(" + JSONObject.quote(code) + ")");
            return;
        }
        // A cancelled or failed activity answers the pending upload with null, for example when
        // the user backs out of the camera.
        try {
            /**
             * 解析返回图片的Uri
             */
            if (resultCode != RESULT_OK) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                return;
            }
            Uri result = null;
            if ((requestCode == FILECHOOSER_RESULTCODE) || (requestCode == TAKE_PHOTO_ALBUM)) {
                if (mUploadMessage == null) return;
                result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result == null) {
                    ClipData bigDataArray = data.getClipData();
                    if (null != bigDataArray) {
                        Uri[] urls = new Uri[bigDataArray.getItemCount()];
                        for (int i = 0; i < bigDataArray.getItemCount(); i++) {
                            ClipData.Item item = bigDataArray.getItemAt(i);
                            Uri uri = item.getUri();
                            String path = FileUtils.getPath(WebViewActivity.this, uri);
                            if (!TextUtils.isEmpty(path)) {
                                urls[i] = Uri.parse("file://" + path);
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mUploadMessage.onReceiveValue(urls);
                            mUploadMessage = null;
                        } else {
                            mUploadMessage.onReceiveValue(urls);
                            mUploadMessage = null;
                        }
                        return;
                        // value是uri的集合
                    }
                }
            } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                // For a photo the result is the MediaStore Uri. A downsampled copy is written into
                // the newest file name, and the Uri passes on to the path conversion below.
                if (mUploadMessage == null) return;
                if (mImageUri == null) return;
                result = mImageUri;

                Bitmap bm = null;
                try {
                    bm = getBitmapFormUri(this, result);
                } catch (Exception e) {
                }
                if (bm != null)
                    saveMyBitmap(bm, mFileName.getLast());
            }
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            if (result.toString().contains("content://") && requestCode != TAKE_PHOTO_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessage.onReceiveValue(new Uri[]{result});
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(new Uri[]{result});
                    mUploadMessage = null;
                }
                return;
                // value是uri的集合
            }
            String path = FileUtils.getPath(WebViewActivity.this, result);
            if (TextUtils.isEmpty(path)) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
                return;
            }
            Uri[] uris = {Uri.parse("file://" + path)};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mUploadMessage.onReceiveValue(new Uri[]{uris[0]});
                mUploadMessage = null;
            } else {
                mUploadMessage.onReceiveValue(uris);
                mUploadMessage = null;
            }
        } catch (Throwable e) { // 捕获所有异常，防止回调不能传过来导致程序当掉
            // Any exception still answers the pending callback with null, so the WebView can open
            // a chooser again.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Registers the PaySDK result listener, then sends the order to an external payment app named
     * by its package and activity. Type "2" is sent as codePay; any other type is sent as cardPay.
     */
    private void toPayApp(final String orderid, String payType, String total_amount) {
        PaySDK sdk = PaySDKFactory.getInstance(this);
        // 设置支付回调
        sdk.setPayListener(new PayListener() {

            // Only return_code "00" counts as success. It reports the order through posModel.pos
            // and calls payCallback() with no arguments. Other codes change nothing.
            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                Log.i("TAG", "支付完成...返回成功信息 = " + resultMap);
                if (resultMap.get("return_code")!=null) {

                    if (resultMap.get("return_code").toString().equals("00")) {
                        posModel.pos(orderid);

                        webView.loadUrl("javascript:payCallback()");
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                Log.i("TAG", "支付完成...返回失败信息 = " + errorMsg);
                Toast.makeText(WebViewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
        // The merchant number and terminal number must both be set before an order is sent, and
        // orderid must be non-null.
        if((map.get("mchntNo")!=null)&&(map.get("terminalNo")!=null)) {
            if (orderid != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("transactionId", orderid);//交易流水号
                data.put("mchntNo", map.get("mchntNo"));
                data.put("phone", map.get("phone"));//手机号码
                data.put("opeNum", map.get("opeNum"));//操作员号
                data.put("terminalNo", map.get("terminalNo"));//终端编号
                data.put("mchntName", map.get("mchntName"));//商户名称
                if (payType.equals("2")) {
                    data.put("transType", "codePay");
                } else {
                    data.put("transType", "cardPay");
                }
                data.put("trans_type", "consume");
                data.put("appid", "1000000001");
                // Stores the last order sent in the shared map.
                map.put("order_id",orderid);
                Log.i("TAG", "往支付app发送的数据data = " + data);
                sdk.toPayApp(this, "com.cibfintech.cib.omnipay", "com.cibfintech.cib.ui.CollectMoney",data);

            } else {
                Toast.makeText(WebViewActivity.this, "获取订单号失败！", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(WebViewActivity.this, "设置终端账号！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles only the back key and always returns false. In ad mode it clears the task and opens
     * MainActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!TextUtils.isEmpty(user_ad)){
                Intent intent = new Intent(this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                MyRefreshListener.getInstance().onNotity();
                finish();
            }else {
                // After going back, the newest title is dropped only when it equals the title the
                // WebView reports right after goBack.
                if (webView.canGoBack()) {
                    webView.goBack();
                    if (!titleList.isEmpty()) {
                        showRight(webView.getUrl());
                        String lastTitle = titleList.get(titleList.size() - 1);
                        if (lastTitle.equals(webView.getTitle())) {
                            titleList.remove(lastTitle);
                        }
                    }
                } else {
                    finish();
                }
            }
        }
        return false;
    }

    public void showRight(String url) {
        if (menu == null) {
            return;
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(menu.url)) {
            String menu_url = menu.url;
            if (menu.url.lastIndexOf("?") > 0) {
                menu_url = menu.url.substring(0, menu.url.lastIndexOf("?"));
            }
            if (!url.startsWith(menu_url)) {
                top_view_add.setVisibility(View.GONE);
                top_view_share.setVisibility(View.GONE);
                top_view_refresh.setVisibility(View.GONE);
            } else {
                if (add != null) {
                    top_view_add.setVisibility(View.VISIBLE);
                } else {
                    top_view_add.setVisibility(View.GONE);
                }
                if (share != null) {
                    top_view_share.setVisibility(View.VISIBLE);
                } else {
                    top_view_share.setVisibility(View.GONE);
                }
                if (refresh != null) {
                    top_view_refresh.setVisibility(View.VISIBLE);
                } else {
                    top_view_refresh.setVisibility(View.GONE);
                }
            }

            // Applies the same noclose=1 and noback=1 rule as shouldOverrideUrlLoading to the page
            // now shown.
            if (url.contains("noclose=1")) {
                top_view_close.setVisibility(View.GONE);
            } else {
                top_view_close.setVisibility(View.VISIBLE);
            }
            if (url.contains("noback=1")) {
                top_view_back.setVisibility(View.GONE);
            } else {
                top_view_back.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null reply shows the network toast and stops. Replies whose URL contains "?no=90" are
     * parsed as LoginResponse, and a nonzero error shows the same toast.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (jo == null) {
            ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (url.contains("?no=90")) {
            LoginResponse response = new LoginResponse();
            response.fromJson(jo);
            if (response.error != 0) {
                ToastView toast = new ToastView(this, "网络连接不可用，请稍候重试");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Deletes the camera files first, then clears the cache and history. The WebView is detached
     * from its parent before destroy(), so the view hierarchy no longer holds it when it is torn
     * down.
     */
    @Override
    public void onDestroy() {
        delMyBitmap();
        if (webView != null) {
            webView.clearCache(true);

            webView.clearHistory();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }


}
