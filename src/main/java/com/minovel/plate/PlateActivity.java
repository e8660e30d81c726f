/*
 * Runs a camera screen that reads licence plates from preview frames and shows owner details for
 * the plate in an embedded web page, with a second mode where the plate is typed in and a member
 * page is shown. Preview frames reach setPreviewFrame, which queues a frame on a single-thread
 * pool only while isRecogPlate is set, clearing it first. recogPlateNumber then runs the plate
 * kernel, and on a hit the UI thread shows the plate while loadData loads ownerinfo.html into
 * webview. The volatile isRecogPlate flag and the is_qrcode mode flag gate that path; recognition
 * pauses after a hit and restarts through initPlateKernal, toQrcode or a failed frame. Two
 * WebViews apply near-identical routing rules that turn custom-scheme links into scan screens,
 * other activities or a sign-in redirect, and scan results return through onActivityResult as
 * JavaScript callbacks.
 */
package com.minovel.plate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.ZalteZaApp;
import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.minovel.utils.PlateInfoConfig;
import com.minovel.vin.VinActivity;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.telnero.camera.CommonCameraView;
import com.telnero.plate.PlateAPI;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.Model.HomeModel;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.LogUtils;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives camera frames through setPreviewFrame and HomeModel responses through
 * OnMessageResponse; the list-view refresh callbacks are left empty, and its own onClick serves
 * the back view that initView registers.
 */
public class PlateActivity extends BaseActivity implements View.OnClickListener, CommonCameraView.PreviewFrameListener, IXListViewListener, BusinessResponse {
    /**
     * Starts this screen with no transition animation; no new-task flag is added, so the context
     * must be one that can start activities directly, such as an Activity.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PlateActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    private TextView saoButton, inputButton, saoButton2, inputButton2;
    private RelativeLayout re;
    //返回按钮
    private ImageView back;
    private LinearLayout toScanVin;
    /**
     * Both point at the user_info preferences once onCreate reaches their assignment; the flash
     * state, the login flag and message_url are written through editor with commit, which writes
     * synchronously before returning.
     */
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;

    //返回按钮
    private ImageView mIbBack;
    private FrameLayout mFrameLayout;
    //输入框
    private EditText input_par;
    //闪光灯
    private ImageView flash_btn;
    //标题
    private TextView title;
    //显示结果布局
    protected LinearLayout llresult;
    //是否扫描二维码
    protected Boolean is_qrcode;

    /**
     * webview, lower case, shows ownerinfo.html for a plate inside llresult; webView, upper case,
     * shows the typed-entry member page and receives the scan callbacks from onActivityResult. The
     * names differ only in case, so check which one a change touches.
     */
    protected WebView webView, webview;
    //车牌号码
    protected EditText qrcode_top_pai;
    //车牌图片
    protected ImageView qrcode_top_paiimg;
    //重新扫描
    protected TextView qrcode_top_reset;
    protected TextView qrcode_top_carowner_num;

    private CommonCameraView mCameraView;

    private HomeModel homeModel;

    /**
     * Created by loadData and dismissed by webview's onPageFinished once ownerinfo.html finishes;
     * each loadData call replaces the reference, so only the newest dialog is dismissed there.
     */
    MyProgressDialog pro;

    /**
     * 识别出来的车牌号码
     */
    protected String number = "";

    PlateScanRectView mPsrvView;
    private double multiple = 1;

    private boolean isOpenFlash = false;

    /**
     * Preview size reported by the camera size callback; recognition and setRecogRegion both read
     * these, and they stay 0 until that callback has run.
     */
    private int preWidth;
    private int preHeight;
    /**
     * volatile because the preview callback, the recognition worker and the UI thread all write
     * it. It is cleared before a frame is queued and left cleared after a hit, and set again by a
     * failed frame, toQrcode or a successful initPlateKernal.
     */
    private volatile boolean isRecogPlate = true; //为true时才开始下一次识别

    private PlateAPI plateAPI;

    /**
     * recogval is an output buffer of buffl chars handed with its length to RecognizePlateNV21;
     * the readable plate text is then taken separately with GetRecogResult.
     */
    private int buffl = 256;
    private char[] recogval = new char[buffl];
    /**
     * Scratch buffer passed to every recognition call and reused across frames; only one call runs
     * at a time because the pool below has a single thread.
     */
    private int[] pLineWarp = new int[144000];
    /**
     * Filled by setRecogRegion as x start, y start, x end, y end within the preview.
     */
    private int[] borders; //识别区域

    private int screenWidth;
    private int screenHeight;

    /**
     * 0 means not yet captured; onPageFinished stores webview's measured height the first time it
     * is non-zero and pins the layout height to it on every later page.
     */
    protected int webviewHeight = 0;

    /**
     * One core and one maximum thread with an unbounded queue, so recognition tasks run strictly
     * one after another off the UI thread; no thread beyond the core one is created, so the
     * keep-alive time never applies.
     */
    private ThreadPoolExecutor plateRecogTPE = new ThreadPoolExecutor(1, 1, 1,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_plate);

        // The full screen size in pixels becomes both the camera view size and the height given to
        // the scan rectangle view.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Creates the image folder up front; recogPlateNumber saves a plate image only when this
        // folder exists.
        File fileDir = new File(PlateInfoConfig.saveImagePath);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }

        //扫描框
        mPsrvView = (PlateScanRectView) findViewById(R.id.aps_psrv_view);
        mPsrvView.setScreenHeight(screenHeight);

        mFrameLayout = (FrameLayout) findViewById(R.id.aps_frame_layout);
        int surfaceWidth = screenWidth;
        int surfaceHeight = screenHeight;
        mCameraView = new CommonCameraView(this, surfaceWidth, surfaceHeight, 333, 0);
        // The camera preview goes into mFrameLayout at full-screen size, beneath the overlay views
        // of the layout.
        mFrameLayout.addView(mCameraView);
        // initView makes this activity the back view's click listener; findView later sets its own
        // listener on the same view, which replaces this one, and both perform the same steps.
        initView();

        // Frames start arriving at setPreviewFrame from here on, but are ignored until
        // isRecogPlate and is_qrcode are both true.
        mCameraView.setOnPreviewFrameListener(this);
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(int[] cameraSize) {
                // Runs when the camera reports its preview size; null is logged as a missing
                // camera permission and leaves the region and flash untouched. It reads shared and
                // calls plateAPI, both assigned further down in onCreate, so they must be set by
                // the time this runs.
                if (cameraSize != null) {
                    preWidth = cameraSize[0];
                    preHeight = cameraSize[1];

                    setRecogRegion();
                    isOpenFlash = shared.getBoolean("FlashlightStatus", false);
                    // alterFlash gets 3 when the saved state is on and 2 when off; the icon
                    // changes only when the call reports success, otherwise it keeps its layout
                    // default.
                    if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                        if (!isOpenFlash) {
                            flash_btn.setImageResource(R.drawable.icon_flash_normal);
                        } else {
                            flash_btn.setImageResource(R.drawable.icon_flash_pressed);
                        }
                    }
                } else {
                    Log.e("PlateAPI", "请开启相机权限");
                }
            }
        });

        // Starts in scan mode, so frames are accepted once initPlateKernal has enabled
        // recognition.
        is_qrcode = true;
        shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        editor = shared.edit();
        //闪光灯
        flash_btn = (ImageView) findViewById(R.id.flash_camera);
        isOpenFlash = shared.getBoolean("FlashlightStatus", false);
        // Applies the saved flash state once here as well, independent of the size callback; again
        // the icon follows only if alterFlash succeeds.
        if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
            if (!isOpenFlash) {
                flash_btn.setImageResource(R.drawable.icon_flash_normal);
            } else {
                flash_btn.setImageResource(R.drawable.icon_flash_pressed);
            }
        }

        //输入车牌
        input_par = (EditText) findViewById(R.id.input_par);

        //到扫描车架号页面
        toScanVin = (LinearLayout) findViewById(R.id.toScanVin);
        // Saves the current flash state before leaving so the preference holds it, then replaces
        // this screen with the VIN scanner with the transition animation turned off.
        toScanVin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putBoolean("FlashlightStatus", isOpenFlash);
                editor.commit();
                VinActivity.startActivity(PlateActivity.this);
                PlateActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        });

        input_par.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key release, so one Enter press runs this once. number is set
                // before qrcode_top_pai's text, so that field's watcher sees equal values and
                // skips its own load; loadData does the loading. An empty entry only hides the
                // keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    number = input_par.getText().toString();
                    qrcode_top_pai.setText(number);
                    if (!TextUtils.isEmpty(number)) {
                        if (is_qrcode) {
                            qrcode_top_paiimg.setVisibility(View.VISIBLE);
                        } else {
                            qrcode_top_paiimg.setVisibility(View.GONE);
                        }
                        loadData();
                    }
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it itself.
                return false;
            }
        });

        input_par.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // findView must run before the WebView clients below are set, since it assigns webview and
        // webView; initPlateKernal then sets plateAPI and enables recognition, and onResume
        // repeats it.
        findView();
        initPlateKernal();

        homeModel = HomeModel.getInstance(this);
        // Registers this activity for OnMessageResponse callbacks from the shared HomeModel.
        homeModel.addResponseListener(this);

        // Client for the owner page. It always returns true, so the WebView never navigates on its
        // own: matched schemes open other screens, and any other URL is loaded here as-is by
        // loadUrl unless the app reports network 0, in which case a toast shows and nothing loads.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links go to the system handler through ACTION_VIEW instead of loading in
                // the page.
                if (url.startsWith("tel:")) {
                    Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(call);
                    return true;
                }
                // A login page URL clears isLogin, opens SigninActivity and closes this screen, so
                // the page itself is never shown here.
                if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                if (url.contains("gohome.html")) {
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and finishes activities
                    // above it in its task; NEW_TASK lets it start in its own task if needed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("veltarex://scancpai.html")) {
                    webview.stopLoading();
                    // Opens a scan screen for a result under REQUEST_CODE_PAI; onActivityResult
                    // passes the plate to webView's scanCpaiCallback. This branch passes an empty
                    // string where the onPageStarted branches pass the URL.
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_PAI, "", false, false);
                    return true;
                }

                // Matches any URL beginning with this prefix, with or without the .html suffix
                // that the other clients require.
                if (url.startsWith("veltarex://scanvin")) {
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_VIN, "", false, false);
                    return true;
                }

                if (url.startsWith("veltarex://scancode")) {
                    webview.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_QR, "", false, false);
                    return true;

                }

                if (url.startsWith("veltarex://newwebview.html")) {
                    webview.stopLoading();
                    // The target is whatever follows url= in the link; when the link lacks that
                    // exact prefix text, replace finds nothing and the whole link is passed on.
                    String path = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(PlateActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", path);
                    startActivity(intent);
                    return true;

                }


                if (url.startsWith("veltarex://newuniquewebview.html")) {

                    webview.stopLoading();
                    String path = url.replace("veltarex://newuniquewebview.html?url=", "");
                    // The target is stored under message_url before MainActivity is brought
                    // forward with the same flags as the home route.
                    editor.putString("message_url", path);
                    editor.commit();

                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;

                }

                // Network state 0 blocks the load and shows a centred toast; any other value loads
                // the URL in the same view.
                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(PlateActivity.this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if (url.contains("gohome.html")) {
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                if (url.startsWith("veltarex://scancpai.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_PAI, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://scanvin.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_VIN, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://scancode.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_QR, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://newwebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(PlateActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", path);
                    startActivity(intent);
                    return;
                }


                if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", path);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;

                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Closes the dialog loadData opened once the owner page finishes; other pages
                // leave it showing.
                if (url.contains("mmalls/ownerinfo.html")) {
                    if (pro != null) {
                        pro.dismiss();
                    }
                }
                ViewGroup.LayoutParams lp;
                lp = webview.getLayoutParams();
                // Captured on the first finished page whose measured height is non-zero; while it
                // is still 0 it is measured again on the next finish.
                if (webviewHeight == 0){
                    webviewHeight = webview.getMeasuredHeight();
                }
                lp.height = webviewHeight;
                // 设置新高度
                webview.setLayoutParams(lp);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onReceivedHttpError(WebView view,
                                            WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        // Client for the member page shown in text-entry mode. It routes the same schemes as
        // webview's client, and every URL it loads gets query parameters added before loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(call);
                    return true;
                }
                if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
                if (url.contains("gohome.html")) {
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
                if (url.startsWith("veltarex://scancpai.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_PAI, url, false, false);
                    return true;
                }

                if (url.startsWith("veltarex://scanvin.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_VIN, url, false, false);
                    return true;
                }

                if (url.startsWith("veltarex://scancode.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_QR, url, false, false);
                    return true;
                }

                if (url.startsWith("veltarex://newwebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(PlateActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", path);
                    startActivity(intent);
                    return true;
                }


                if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", path);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;

                }

                // app_token is added only to URLs on the app host that lack one. Example: a host
                // URL ending b.html?x=1 becomes b.html?x=1&app_token=<encoded
                // token>&app_store_id=<id>; a URL with no ? gets ?app_token first and then
                // &app_store_id, because the first append added the ?.
                if (!url.contains("app_token") && isHostUrl(url)) {
                    if (url.contains("?")) {
                        url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
                    } else {
                        url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
                    }
                }
                // app_store_id is added to any URL that lacks it, whatever its host, and is not
                // URL-encoded.
                if (!url.contains("app_store_id")) {
                    if (url.contains("?")) {
                        url += "&app_store_id=" + UserModel.getDefault_store_id();
                    } else {
                        url += "?app_store_id=" + UserModel.getDefault_store_id();
                    }
                }

                if (ZalteZaApp.getInstance().getNetwork() == 0) {
                    ToastView toast = new ToastView(PlateActivity.this, "网络连接不可用，请稍候重试");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                if (url.contains("mmalls/login.html")) {
                    webview.stopLoading();
                    editor.putBoolean("isLogin", false);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, SigninActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if (url.contains("gohome.html")) {
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                if (url.startsWith("veltarex://scancpai.html")) {
                    webView.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_PAI, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://scanvin.html")) {
                    webview.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_VIN, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://scancode.html")) {
                    webview.stopLoading();
                    PermissionUtil.openScan(PlateActivity.this, Constant.REQUEST_CODE_QR, url, false, false);
                    return;
                }

                if (url.startsWith("veltarex://newwebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newwebview.html?url=", "");
                    Intent intent = new Intent(PlateActivity.this, WebViewActivity.class);
                    intent.putExtra("weburl", path);
                    startActivity(intent);
                    return;
                }


                if (url.startsWith("veltarex://newuniquewebview.html")) {
                    webView.stopLoading();
                    String path = url.replace("veltarex://newuniquewebview.html?url=", "");
                    editor.putString("message_url", path);
                    editor.commit();
                    Intent intent = new Intent(PlateActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;

                }

                super.onPageStarted(view, url, favicon);
            }

        });
        // JavaScript is on for both views; webView needs it for the javascript: callbacks that
        // onActivityResult loads into it.
        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // SINGLE_COLUMN layout applies to the owner page view only.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    //初始化
    private void findView() {
        // Looks up views and wires listeners; input_par and flash_btn were already found in
        // onCreate and resolve to the same views here.
        title = (TextView) findViewById(R.id.title);
        input_par = (EditText) findViewById(R.id.input_par);
        flash_btn = (ImageView) findViewById(R.id.flash_camera);
        saoButton = (TextView) findViewById(R.id.saoButton);
        inputButton = (TextView) findViewById(R.id.inputButton);
        saoButton2 = (TextView) findViewById(R.id.saoButton2);
        inputButton2 = (TextView) findViewById(R.id.inputButton2);
        back = (ImageView) findViewById(R.id.back);
        re = (RelativeLayout) findViewById(R.id.memory);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the flash off with alterFlash(2) and stores false, so the next opening
                // starts with the flash off, then closes the screen.
                mCameraView.alterFlash(2);
                editor.putBoolean("FlashlightStatus", false);
                editor.commit();
                finish();
            }
        });
        saoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toQrcode();
            }
        });
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toTextInput();
            }
        });

        // On devices without the camera-flash feature the button is hidden but keeps its space in
        // the layout.
        if (isSupportCameraLedFlash()) {
            flash_btn.setVisibility(View.VISIBLE);
        } else {
            flash_btn.setVisibility(View.INVISIBLE);
        }
        flash_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again on every tap because toQrcode makes the button visible regardless
                // of the feature.
                if (!isSupportCameraLedFlash()) {
                    return;
                }
                // The state flips first, then alterFlash gets 3 for on and 2 for off.
                isOpenFlash = !isOpenFlash;
                if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                    if (!isOpenFlash) {
                        flash_btn.setImageResource(R.drawable.icon_flash_normal);
                    } else {
                        flash_btn.setImageResource(R.drawable.icon_flash_pressed);
                    }
                } else {
                    // alterFlash returning false leaves the flash, isOpenFlash and the icon as
                    // they were.
                    isOpenFlash = !isOpenFlash;
                    Toast.makeText(PlateActivity.this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                }
            }
        });

        llresult = (LinearLayout) findViewById(R.id.llresult);

        webview = (WebView) findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient());

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        qrcode_top_paiimg = (ImageView) findViewById(R.id.cpaiimg);
        qrcode_top_pai = (EditText) findViewById(R.id.cpai);
        qrcode_top_pai.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Reloads owner info when the plate text changes to a new value of at least 5
                // characters. Example: typing AB123 while number is empty sets number and loads
                // ownerinfo.html for it; AB12, or a value already equal to number, does nothing.
                if (s.length() >= 5) {
                    if (!number.equals(s.toString())) {
                        number = s.toString();
                        // The base URL already contains ?, so both parameters below are joined
                        // with &.
                        String url = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode(number);
                        if (!url.contains("app_token")) {
                            if (url.contains("?")) {
                                url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
                            } else {
                                url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
                            }
                        }
                        if (!url.contains("app_store_id")) {
                            if (url.contains("?")) {
                                url += "&app_store_id=" + UserModel.getDefault_store_id();
                            } else {
                                url += "?app_store_id=" + UserModel.getDefault_store_id();
                            }
                        }
                        Log.d("Qrcode", "cpai=" + number);
                        webview.loadUrl(url);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
        qrcode_top_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the owner list and shows the bottom bar. In scan mode is_qrcode is flipped
                // off first so toQrcode gets past its guard and re-enables recognition for a fresh
                // scan; in text mode nothing else happens.
                findViewById(R.id.car_owner_list).setVisibility(View.GONE);
                findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
                if (is_qrcode) {
                    is_qrcode = false;
                    toQrcode();
                }
            }
        });
    }

    // 切换到扫描车牌
    private void toQrcode() {
        // No-op when already scanning. Otherwise re-enables recognition so the next frame is
        // processed, marks the scan tab, shows the flash button and hides the member page and
        // result area.
        if (is_qrcode) {
            return;
        }
        isRecogPlate = true;
        is_qrcode = true;
        saoButton.setTextColor(getResources().getColor(R.color.che_color));
        saoButton2.setBackgroundColor(getResources().getColor(R.color.che_color));
        saoButton2.setVisibility(View.VISIBLE);
        inputButton.setTextColor(getResources().getColor(R.color.white));
        inputButton2.setVisibility(View.INVISIBLE);
        flash_btn.setVisibility(View.VISIBLE);

        flash_btn.setEnabled(true);

        findViewById(R.id.webView).setVisibility(View.GONE);
        findViewById(R.id.llresult).setVisibility(View.GONE);
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
    }

    //输入车牌
    private void toTextInput() {
        // No-op when already typing. Once is_qrcode is false setPreviewFrame stops queuing frames;
        // the typed plate is cleared and the member page is shown and loaded through openUrl.
        if (!is_qrcode) {
            return;
        }
        is_qrcode = false;
        inputButton.setTextColor(getResources().getColor(R.color.che_color));
        inputButton2.setBackgroundColor(getResources().getColor(R.color.che_color));
        inputButton2.setVisibility(View.VISIBLE);
        saoButton.setTextColor(getResources().getColor(R.color.white));
        saoButton2.setVisibility(View.INVISIBLE);
        input_par.setText("");
        input_par.setVisibility(View.VISIBLE);
        findViewById(R.id.webView).setVisibility(View.VISIBLE);
        findViewById(R.id.llresult).setVisibility(View.GONE);
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
        openUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs licence setup on every resume; success re-enables recognition, so scanning
        // restarts after returning from another screen, while a failure keeps all frames blocked.
        initPlateKernal();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: //返回
                // Same steps as the back listener in findView: flash off, stored state false, then
                // finish.
                mCameraView.alterFlash(2);
                editor.putBoolean("FlashlightStatus", false);
                editor.commit();
                finish();
                break;
        }
    }

    /**
     * 授权激活
     */

    public void initPlateKernal() {
        // Takes the shared PlateAPI instance and activates it with the licence file; any non-zero
        // code disables recognition and is logged with its text from PlateInfoConfig, while 0
        // enables recognition and logs the licence end time.
        plateAPI = PlateAPI.getPlateInstance();
        int errorCode = plateAPI.initPlateKernal(this, "9669C65B7AE1DF5BB151.lic", 3); // 授权激活,errorCode为错误代码
        if (errorCode != 0x0) {
            isRecogPlate = false;
            Log.e("PlateAPI", "授权激活失败，ErrorCode:" + errorCode + "\r\n错误信息：" + PlateInfoConfig.getErrorInfo(errorCode));
        } else {
            isRecogPlate = true;
            Log.e("PlateAPI", "EndTime:" + plateAPI.GetEndTime());
        }
    }

    /**
     * 判断手机是否拥有闪光灯
     */
    public boolean isSupportCameraLedFlash() {
        // Scans the system feature list for the camera-flash feature; a missing PackageManager or
        // feature list counts as no flash.
        PackageManager pm = this.getPackageManager();
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) //判断设备是否支持闪光灯
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setPreviewFrame(final byte[] data) {
        // The flag is cleared before the task is queued, so later frames are dropped until
        // recognition fails or is re-enabled; frames are also dropped in text-entry mode. If
        // initPlateKernal re-enables it while a task is pending, a second task can queue, and the
        // single worker runs them in order.
        if (isRecogPlate && is_qrcode) {
            isRecogPlate = false;
            plateRecogTPE.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        recogPlateNumber(data);
                    }

                }
            });
        }
    }

    /**
     * 车牌识别
     */

    private void recogPlateNumber(byte[] data) {
        // Runs on the pool's worker thread and does nothing until plateAPI is set. The preview
        // size passed here comes from the size callback, so frames before it arrive use 0 by 0.
        if (plateAPI != null) {
            int recogCode = plateAPI.RecognizePlateNV21(data, 1, preWidth, preHeight, recogval, buffl, pLineWarp);
            Log.e("recogCode", recogCode + "");
            //recogCode为0表示识别成功
            if (recogCode == 0) {
                // A hit keeps isRecogPlate false, so scanning pauses until Back, the reset control
                // or a mode switch re-enables it, or the screen resumes.
                isRecogPlate = false;
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                number = plateAPI.GetRecogResult(0);
                Log.e("PlateAPI", number);
                //识别到车牌 显示图片  请求相关服务器数据。
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qrcode_top_pai.setText(number);
                        String path = "";
                        // A plate image is written only when the folder exists and PlateInfoConfig
                        // enables saving, named Plate_ plus the current milliseconds and .jpg;
                        // otherwise path stays empty.
                        File fileDir = new File(PlateInfoConfig.saveImagePath);
                        if (fileDir.exists() && fileDir.isDirectory()) {
                            long time = System.currentTimeMillis();
                            if (PlateInfoConfig.isSaveImage) {
                                path = PlateInfoConfig.saveImagePath + "Plate_" + time + ".jpg";
                                plateAPI.SavePlateImg(path, 0);
                            }
                        }
                        // The saved image is decoded into memory and the file deleted once the
                        // bitmap is shown, so only the in-memory copy remains. With an empty path
                        // the stream cannot open, and the IOException catch only logs it.
                        try {
                            FileInputStream in = new FileInputStream(path);
                            Bitmap b = BitmapFactory.decodeStream(in);
                            in.close();

                            // If the user switched to text mode while this was pending, the image
                            // is hidden instead of shown.
                            if (TextUtils.isEmpty(path) || !is_qrcode) {
                                qrcode_top_paiimg.setVisibility(View.GONE);
                            } else {
                                qrcode_top_paiimg.setImageBitmap(b);
                                qrcode_top_paiimg.setVisibility(View.VISIBLE);
                                try {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Checked again because the mode can change while recognition runs on the worker.
                if (is_qrcode) {
                    loadData();
                }
            } else {
                // A miss reopens the gate so the next preview frame is tried.
                isRecogPlate = true;
            }
        }
    }

    /**
     * 设置识别区域：预览画面水平中心左右各132像素，纵向覆盖整个预览高度
     */

    public void setRecogRegion() {
        // Needs preWidth, preHeight and plateAPI to be set. Example: a 1280 by 720 preview gives
        // borders 508, 0, 772, 720, a strip 264 pixels wide over the full height.
        borders = new int[4];
        borders[0] = preWidth / 2 - 132;
        borders[1] = 0;
        borders[2] = preWidth / 2 + 132;
        borders[3] = preHeight;

        plateAPI.ETSetPlateROI(borders, preWidth, preHeight);
    }

    //返回按钮
    private void initView() {
        mIbBack = (ImageView) findViewById(R.id.back);
        // The activity's own onClick handles this view until findView replaces the listener.
        mIbBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops the recognition pool; a task already queued still runs to completion, and the
            // isShutdown check skips a second shutdown call.
            if (plateRecogTPE != null && !plateRecogTPE.isShutdown()) {
                plateRecogTPE.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 捕获返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the owner list shows, Back only hides it and consumes the key. In scan mode it
        // also resets for a new scan: initPlateKernal re-enables recognition, number is cleared
        // and the plate text emptied, which the watcher ignores because it is under 5 characters.
        // Otherwise the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            View carview = findViewById(R.id.car_owner_list);
            if (carview.getVisibility() != View.GONE) {
                LogUtils.d("is_qrcode");
                //结果显示页隐藏
                findViewById(R.id.car_owner_list).setVisibility(View.GONE);
                if (is_qrcode) {
                    initPlateKernal();
                    number = "";
                    qrcode_top_pai.setText("");
                    qrcode_top_paiimg.setImageResource(0);
                }
                return true;
            } else {
                LogUtils.d("KEYCODE_BACK");
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results requested by the web pages are handed to webView as JavaScript calls.
        // JSONObject.quote turns the extra into a quoted, escaped string literal, so quotes or
        // backslashes in it are escaped; a missing extra becomes the text null through
        // String.valueOf. Results with no data Intent are ignored.
        if (requestCode == Constant.REQUEST_CODE_PAI && data != null) {
            String cpai = data.getStringExtra("cpai");
            webView.loadUrl("javascript:scanCpaiCallback(" + JSONObject.quote(String.valueOf(cpai)) + ")");
        } else if (requestCode == Constant.REQUEST_CODE_VIN && data != null) {
            String vin = data.getStringExtra("vin");
            webView.loadUrl("javascript:scanVinCallback(" + JSONObject.quote(String.valueOf(vin)) + ")");
        }
        else if (requestCode == Constant.REQUEST_CODE_QR && data != null) {
            String code = data.getStringExtra("code");
            webView.loadUrl("javascript:scanCodeCallback(" + JSONObject.quote(String.valueOf(code)) + ")");
        }
    }

    private boolean isHostUrl(String url) {
        // Compares host names only, ignoring case, scheme and port; URLs with no host, such as
        // tel: or relative ones, give false.
        String targetHost = Uri.parse(url).getHost();
        String appHost = Uri.parse(BeeQuery.hostUrl()).getHost();
        return targetHost != null && targetHost.equalsIgnoreCase(appHost);
    }

    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void onRefresh(int id) {
    }


    /**
     * 页面结果加载
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Acts only on responses whose URL contains ?no=50. It shows the result area and loads
        // owner info for the current number, like loadData but without the progress dialog, the
        // bottom-bar change or the hand-back to a caller.
        if (url.contains("?no=50")) {
            if (is_qrcode) {
                qrcode_top_paiimg.setVisibility(View.VISIBLE);
            } else {
                qrcode_top_paiimg.setVisibility(View.GONE);
            }
            llresult.setVisibility(View.VISIBLE);

            String url2 = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode(number);
            if (!url2.contains("app_token")) {
                if (url2.contains("?")) {
                    url2 += "&app_token=" + URLEncoder.encode(UserModel.getToken());
                } else {
                    url2 += "?app_token=" + URLEncoder.encode(UserModel.getToken());
                }
            }
            if (!url2.contains("app_store_id")) {
                if (url2.contains("?")) {
                    url2 += "&app_store_id=" + UserModel.getDefault_store_id();
                } else {
                    url2 += "?app_store_id=" + UserModel.getDefault_store_id();
                }
            }
            Log.d("Qrcode", "cpai=" + number);
            webview.loadUrl(url2);
        }
    }

    /**
     * Shows the owner result for number. It hides the bottom bar, shows a progress dialog that
     * onPageFinished dismisses, and loads ownerinfo.html. It can be called from any thread because
     * it posts to the UI thread. Started for a result (1003), it hands the plate back as "cpai" instead.
     */
    public void loadData() {
        //显示车主信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request-code extra on the launching Intent decides the branch; when it is
                // absent it reads as 0, so owner info is shown here.
                if (getIntent().getIntExtra(PermissionUtil.REQUEST_CODE, 0) == Constant.REQUEST_CODE_PAI) {
                    setResult(RESULT_OK, new Intent().putExtra("cpai", number));
                    finish();
                    return;
                }
                findViewById(R.id.bottom_cell).setVisibility(View.GONE);
                // Each call makes a new dialog; pro keeps only the newest one for onPageFinished
                // to dismiss.
                pro = new MyProgressDialog(PlateActivity.this, "加载中...");
                pro.show();
                if (is_qrcode) {
                    qrcode_top_paiimg.setVisibility(View.VISIBLE);
                } else {
                    qrcode_top_paiimg.setVisibility(View.GONE);
                }
                llresult.setVisibility(View.VISIBLE);

                // number is URL-encoded into cpai; because the base already contains ?, both
                // parameters below are joined with &.
                String url2 = BeeQuery.hostUrl() + "mmalls/ownerinfo.html?cpai=" + URLEncoder.encode(number);
                if (!url2.contains("app_token")) {
                    if (url2.contains("?")) {
                        url2 += "&app_token=" + URLEncoder.encode(UserModel.getToken());
                    } else {
                        url2 += "?app_token=" + URLEncoder.encode(UserModel.getToken());
                    }
                }
                if (!url2.contains("app_store_id")) {
                    if (url2.contains("?")) {
                        url2 += "&app_store_id=" + UserModel.getDefault_store_id();
                    } else {
                        url2 += "?app_store_id=" + UserModel.getDefault_store_id();
                    }
                }
                Log.d("Qrcode", "cpai=" + number);
                webview.loadUrl(url2);
            }
        });
    }

    /**
     * 输入车牌信息
     */
    public void openUrl() {

        // loadUrl here does not pass through webView's shouldOverrideUrlLoading, so the parameters
        // are added here. The base has no query string, so app_token is added with ? and
        // app_store_id with &; no host check is needed since the base is the app host itself.
        String url = BeeQuery.hostUrl() + "mmalls/member_normal.html";
        if (!url.contains("app_token")) {
            if (url.contains("?")) {
                url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
            } else {
                url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
            }
        }
        if (!url.contains("app_store_id")) {
            if (url.contains("?")) {
                url += "&app_store_id=" + UserModel.getDefault_store_id();
            } else {
                url += "?app_store_id=" + UserModel.getDefault_store_id();
            }
        }
        webView.loadUrl(url);
    }
}
