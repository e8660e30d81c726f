/*
 * Runs a camera screen that reads a vehicle VIN, either live from preview frames or from a gallery
 * image cropped by UCrop, and shows the matching vehicle page in an embedded WebView. Preview
 * frames arrive through setPreviewFrame and are handed to a single-thread executor one at a time.
 * The volatile isRecogVin flag gates that hand-off, while isImgRecog and the visibility of
 * llresult keep live scanning off during image work or while a result is shown. A recognised VIN
 * goes through loadData, which fills the result panel and loads the query URL with the user token
 * and store id; in text input mode the field's watcher runs the same query once 17 characters are
 * typed. The WebViewClient maps special page URLs to native screens and scanners, and
 * onActivityResult passes scanner results back into the page as JavaScript callbacks.
 */
package com.minovel.vin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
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
import com.ZalteZa.activity.WebViewActivity;
import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.minovel.plate.PlateActivity;
import com.minovel.utils.ConstantConfig;
import com.minovel.utils.DetectStateUtil;
import com.minovel.utils.OcrUtils;
import com.minovel.utils.StreamUtil;
import com.minovel.view.VinScanRectView;
import com.telnero.camera.CommonCameraView;
import com.telnero.vin.VINAPI;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.Activity.MainActivity;
import com.veltarex.scrm.Activity.SigninActivity;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.PermissionUtil;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.ZhuanAppConst;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the camera's preview-frame listener and as the click handler for the back, flash,
 * upload, reset and input views; onClick tells those apart by view id.
 */
public class VinActivity extends Activity implements CommonCameraView.PreviewFrameListener, View.OnClickListener {
    /**
     * Editor over the user_info preferences, assigned in onCreate. It stores the flash state, the
     * login flag and the message URL, and each write is followed by commit, which writes
     * synchronously.
     */
    public SharedPreferences.Editor editor;
    private FrameLayout titleFrameLayout;
    private FrameLayout mFrameLayout;
    private RelativeLayout mRootLayout;
    private DetectStateUtil detectStateUtil;
    private VinScanRectView mRectview;
    private Dialog mDialog;
    protected ImageView mTitleIbBack;
    protected ImageView mIvFlashLight;
    protected CommonCameraView mCameraView;
    /**
     * Recognition direction passed to every VinRecognizeNV21Android call; setIsVerticalRecog sets
     * it to 1 for the vertical region or 0 for the horizontal one.
     */
    private int orientation;
    private boolean isOpenFlash = false;
    /**
     * Preview frame size in pixels, filled in by the camera size callback. The brightness check,
     * the recogniser and the region maths all read these, so they stay 0 until that callback has
     * run.
     */
    public int preWidth = 0;
    public int preHeight = 0;
    private int screenWidth;
    private int screenHeight;
    public SharedPreferences shared;
    protected VINAPI vinApi;
    /**
     * Recognition region as top y, left x, bottom y, right x in preview pixels, rebuilt by each
     * setIsVerticalRecog call.
     */
    private int[] borders;
    //是否开始识别
    protected volatile boolean isRecogVin = true;
    /**
     * Set by showDialog and cleared once a picked image has been recognised or has failed; while
     * it is true, initVinKernal does not re-arm isRecogVin.
     */
    protected boolean isImgRecog = false;
    private TranslateAnimation horizontalAnimation;//水平移动动画
    private TranslateAnimation verticalAnimation;//垂直移动动画
    private TextView saoButton, saoButton2, inputButton, inputButton2;
    protected LinearLayout toScanCpai, toScanCpai2;
    protected WebView webview;
    protected TextView upload_img;
    /**
     * True in scan mode and false in text input mode. toQrcode and toTextInput each return early
     * when the mode already matches. Because it is a boxed Boolean, it must be assigned before
     * either of them runs; onCreate sets it to true.
     */
    protected Boolean is_qrcode;
    protected TextView qrcode_top_reset;
    protected TextView qrcode_top_input;
    protected EditText qrcode_top_vin;
    /**
     * VIN currently shown in the field. Recognition sets it, the text watcher sets it in upper
     * case, and reset clears it.
     */
    protected String vin = "";
    protected String resultPic = "";
    protected ImageView qrcode_top_vinimg;
    protected LinearLayout bottom_cell;
    protected ImageView vinLine;
    protected LinearLayout llresult;
    protected LinearLayout llresult_btn;
    /**
     * Rectified 400 by 80 image of the recognised VIN. It is null when the VIN was typed, after
     * reset, and after a new gallery pick starts.
     */
    protected Bitmap resultBitmap;
    /**
     * Progress dialog shared by recognition and page loading. recogPic dismisses its own when
     * recognition ends; the one loadData shows is dismissed by onPageFinished once the vin page is
     * done.
     */
    MyProgressDialog pro;
    WebViewClient webViewClient = new WebViewClient() {

        // The checks run in this order and the first match wins, so a URL that both contains
        // login.html and starts with a custom scheme is handled as the login case. tel: links go
        // out through ACTION_VIEW instead of loading in the page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.contains("mmalls/login.html")) {
                // Reaching the login page ends the session here: the stored isLogin flag is
                // cleared, the sign-in screen opens, and this screen finishes.
                webview.stopLoading();
                editor.putBoolean("isLogin", false);
                editor.commit();
                Intent intent = new Intent(VinActivity.this, SigninActivity.class);
                startActivity(intent);
                finish();
                return true;
            } else if (url.contains("gohome.html")) {
                // CLEAR_TOP removes the activities above an existing MainActivity instead of
                // stacking a new one. This screen is not finished in this branch.
                Intent intent = new Intent(VinActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            } else if (url.startsWith("veltarex://scancpai.html")) {
                // Each scan URL opens the plate, VIN or QR scanner for a result. onActivityResult
                // sends the scanned text back to the page through the matching JavaScript
                // callback.
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_PAI, "", false, false);
                return true;
            } else if (url.startsWith("veltarex://scanvin.html")) {
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_VIN, "", false, false);
                return true;
            } else if (url.startsWith("veltarex://scancode.html")) {
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_QR, "", false, false);
                return true;
            } else if (url.startsWith("veltarex://newwebview.html")) {
                webview.stopLoading();
                // Everything after the "?url=" prefix is used as the target as-is, with no URL
                // decoding. If that prefix is missing, the whole veltarex URL is passed on
                // unchanged.
                String weburl = url.replace("veltarex://newwebview.html?url=", "");
                Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
                intent.putExtra("weburl", weburl);
                startActivity(intent);
                return true;
            } else if (url.startsWith("veltarex://newuniquewebview.html")) {
                // Stores the target URL under message_url in preferences, then brings MainActivity
                // to the front instead of opening a separate web screen.
                webview.stopLoading();
                String weburl = url.replace("veltarex://newuniquewebview.html?url=", "");
                editor.putString("message_url", weburl);
                editor.commit();
                Intent intent = new Intent(VinActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            } else if (ZalteZaApp.getInstance().getNetwork() == 0) {
                ToastView toast = new ToastView(VinActivity.this, "网络连接不可用，请稍候重试");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return true;
            }

            // Loading the URL here and returning true keeps every ordinary link inside this
            // WebView. Every branch above also returns true, so the WebView never handles a
            // navigation by itself.
            view.loadUrl(url);
            return true;
        }

        // Repeats the URL routing for loads that start without passing through
        // shouldOverrideUrlLoading, such as loadUrl calls from this class. Here the scan branches
        // pass the full URL as the third argument to openScan, and there is no tel: or network
        // branch.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url.contains("mmalls/login.html")) {
                webview.stopLoading();
                editor.putBoolean("isLogin", false);
                editor.commit();
                Intent intent = new Intent(VinActivity.this, SigninActivity.class);
                startActivity(intent);
                finish();
                return;
            } else if (url.contains("gohome.html")) {
                Intent intent = new Intent(VinActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            } else if (url.startsWith("veltarex://scancpai.html")) {
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_PAI, url, false, false);
                return;
            } else if (url.startsWith("veltarex://scanvin.html")) {
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_VIN, url, false, false);
                return;
            } else if (url.startsWith("veltarex://scancode.html")) {
                webview.stopLoading();
                PermissionUtil.openScan(VinActivity.this, Constant.REQUEST_CODE_QR, url, false, false);
                return;
            } else if (url.startsWith("veltarex://newwebview.html")) {
                webview.stopLoading();
                String weburl = url.replace("veltarex://newwebview.html?url=", "");
                Intent intent = new Intent(VinActivity.this, WebViewActivity.class);
                intent.putExtra("weburl", weburl);
                startActivity(intent);
                return;
            } else if (url.startsWith("veltarex://newuniquewebview.html")) {
                webview.stopLoading();
                String weburl = url.replace("veltarex://newuniquewebview.html?url=", "");
                editor.putString("message_url", weburl);
                editor.commit();
                Intent intent = new Intent(VinActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the vin query page closes the progress dialog; other pages leave it showing.
            if (url.contains("mmalls/vin.html")) {
                if (null != pro) {
                    pro.dismiss();
                }
            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

        }
    };

    /**
     * Copies the recogniser's license and model files through StreamUtil, then launches this
     * screen without a transition animation.
     */
    public static void startActivity(Context context) {
        StreamUtil.initLicenseFile(context, "9669C65B7AE1DF5BB151.lic");
        StreamUtil.initLicenseFile(context, "nc_vin.bin");
        StreamUtil.initLicenseFile(context, "nc_vin.dic");
        StreamUtil.initLicenseFile(context, "nc_vin.param");
        context.startActivity(new Intent(context, VinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    //识别相关
    private ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS
            , new LinkedBlockingQueue());
    /**
     * Capacity passed with recogval to the recogniser on every live recognition call.
     */
    private int buffl = 30;//输入buff长度
    private char[] recogval = new char[buffl];//识别结果buff
    /**
     * Work buffer handed to every live recognition call. 32000 equals 400 × 80, the size of the
     * result image read back into sourceData.
     */
    private int[] pLineWarp = new int[32000];
    private Bitmap bitmap;
    ///////////////选照片相关/////////////////////
    private File mFileZoomDir;
    /**
     * Crop output path returned by startPhotoZoom; the REQUEST_PHOTOZOOM branch reads the image
     * back from it.
     */
    private String mImagePath;
    private String mFileName = "";
    /**
     * Request codes for this screen's own image flows. The scan request codes from Constant are
     * handled separately at the end of onActivityResult.
     */
    private final int REQUEST_CAMERA = 0x7D1;
    private final int REQUEST_PHOTO = 0x7D2;
    private final int REQUEST_PHOTOZOOM = 0x7D3;

    /**
     * Builds the views and the camera view, then wires up the listeners. initVerticalView must run
     * before the upload_img, toScanCpai and webview calls below, because those fields are assigned
     * there; calling them earlier would throw NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));
        setContentView(R.layout.activity_base_scan_vin);
        mFrameLayout = (FrameLayout) findViewById(R.id.aevs_vin_frame_layout);
        mRootLayout = (RelativeLayout) findViewById(R.id.re);
        mTitleIbBack = (ImageView) findViewById(R.id.back);
        //矩形识别区域
        mRectview = (VinScanRectView) findViewById(R.id.aevs_vsrv_rectview);
        mIvFlashLight = (ImageView) findViewById(R.id.flash_camera);

        //拿到屏幕分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;

        //初始化相机
        mCameraView = new CommonCameraView(this, screenWidth, screenHeight, 333, 0);
        mFrameLayout.addView(mCameraView);

        initVerticalView();

        // Creates the image save directory, with any missing parents, when it is absent or is not
        // a directory.
        File fileDir = new File(ConstantConfig.saveImgPath);
        if (!(fileDir.exists() && fileDir.isDirectory())) {
            fileDir.mkdirs();
        }
        mTitleIbBack.setOnClickListener(this);
        mIvFlashLight.setOnClickListener(this);
        upload_img.setOnClickListener(this);

        // Once the camera reports its preview size, the recognition region is set and frames start
        // flowing to setPreviewFrame. The callback reads shared, which is assigned further down in
        // onCreate, so it needs to arrive after onCreate has returned. A null size is treated as a
        // missing camera permission.
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(int[] cameraSize) {
                if (cameraSize != null) {
                    preWidth = cameraSize[0];
                    preHeight = cameraSize[1];
                    setIsVerticalRecog(true);
                    mCameraView.setOnPreviewFrameListener(VinActivity.this);
                    // Restores the flash state under FlashlightStatus, defaulting to off. The icon
                    // changes only when alterFlash reports success.
                    isOpenFlash = shared.getBoolean("FlashlightStatus", false);
                    // 3 开启闪光灯，2 关闭闪光灯
                    if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                        if (!isOpenFlash) {
                            mIvFlashLight.setImageResource(R.drawable.icon_flash_normal);
                        } else {
                            mIvFlashLight.setImageResource(R.drawable.icon_flash_pressed);
                        }
                    }
                } else {
                    Toast.makeText(VinActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

        detectStateUtil = new DetectStateUtil();
        //展示底部
        showBottomCell();


        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置透明状态栏,这样才能让 ContentView 向上,
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏深色浅色
        StatusBarUtil.setStatusBarDarkTheme(this, false);

        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));

        shared = getSharedPreferences("user_info", MODE_PRIVATE);
        editor = shared.edit();
        // Saves the current flash state under FlashlightStatus, the key the camera size callback
        // reads, then opens plate scanning and finishes this screen without a transition
        // animation.
        toScanCpai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("FlashlightStatus", isOpenFlash);
                editor.commit();
                PlateActivity.startActivity(VinActivity.this);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        toScanCpai2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlateActivity.startActivity(VinActivity.this);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        webview.setWebViewClient(webViewClient);
        webview.getSettings().setJavaScriptEnabled(true); //开启Javascript


        // Starting in scan mode means the toQrcode call from onStart returns at once on the first
        // start; on that first start, live scanning is armed by initVinKernal in onResume.
        is_qrcode = true;
        saoButton = (TextView) findViewById(R.id.saoButton);
        inputButton = (TextView) findViewById(R.id.inputButton);
        saoButton2 = (TextView) findViewById(R.id.saoButton2);
        inputButton2 = (TextView) findViewById(R.id.inputButton2);
        titleFrameLayout = (FrameLayout) findViewById(R.id.titleFrameLayout);
        saoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toQrcode();
            }
        });
        inputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toTextInput();
            }
        });
        //如果要隐藏标题栏，就setVisibility(View.GONE) ，显示就 setVisibility(View.VISIBLE)
        titleFrameLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches the recogniser again each time the screen comes to the front. This also re-arms live
     * scanning unless an image is being recognised or the result panel is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //初始化
        initVinKernal();
    }

    /**
     * Returns to scan mode whenever the screen becomes visible, for example when it comes back
     * from the background while in text input mode.
     */
    @Override
    protected void onStart() {
        super.onStart();
        toQrcode();
    }

    /**
     * shutdown lets queued and running recognition tasks finish but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        if (null != recogTPE && !recogTPE.isShutdown()) {
            recogTPE.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Switches from text input back to live scanning: it re-initialises the recogniser, restores
     * the scan-mode views and re-arms frame recognition. It does nothing while already in scan
     * mode.
     */
    private void toQrcode() {
        if (is_qrcode) return;//说明正在扫码

        initVinKernal();

        saoButton.setTextColor(getResources().getColor(R.color.che_color));
        saoButton2.setBackgroundColor(getResources().getColor(R.color.che_color));
        saoButton2.setVisibility(View.VISIBLE);
        inputButton.setTextColor(getResources().getColor(R.color.white));
        inputButton2.setVisibility(View.INVISIBLE);
        mIvFlashLight.setVisibility(View.VISIBLE);
        mIvFlashLight.setEnabled(true);
        vinLine.setVisibility(View.GONE);
        qrcode_top_vinimg.setVisibility(View.VISIBLE);
        qrcode_top_vin.setEnabled(false);
        llresult_btn.setVisibility(View.VISIBLE);
        findViewById(R.id.llresult).setVisibility(View.GONE);
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_cell2).setVisibility(View.GONE);
        isImgRecog = false;
        isRecogVin = true;
        is_qrcode = true;
    }

    /**
     * Switches to typing a VIN: it stops live recognition, clears the page, enables the field and
     * opens the soft keyboard on it. From then on the page loads only when the text watcher sees
     * 17 characters.
     */
    private void toTextInput() {
        if (!is_qrcode) return;//说明正在输入
        isImgRecog = false;
        isRecogVin = false;
        is_qrcode = false;
        inputButton.setTextColor(getResources().getColor(R.color.che_color));
        inputButton2.setBackgroundColor(getResources().getColor(R.color.che_color));
        inputButton2.setVisibility(View.VISIBLE);
        saoButton.setTextColor(getResources().getColor(R.color.white));
        saoButton2.setVisibility(View.INVISIBLE);
        findViewById(R.id.llresult).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_cell).setVisibility(View.GONE);
        findViewById(R.id.bottom_cell2).setVisibility(View.VISIBLE);
        vinLine.setVisibility(View.VISIBLE);
        llresult_btn.setVisibility(View.INVISIBLE);
        qrcode_top_vinimg.setVisibility(View.GONE);
        webview.loadUrl("about:blank");
        qrcode_top_vin.setEnabled(true);
        qrcode_top_vin.requestFocus();
        qrcode_top_vin.setSelection(qrcode_top_vin.getText().length());
        qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
        qrcode_top_vin.setHint("请输入17位VIN可查询车型");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(qrcode_top_vin, 0);
    }

    /* *
     * 初始化 VIN 核心，必须在识别前调用，如需修改识别参数，需要在此函数中进行
     */
    protected void initVinKernal() {
        // 1. 获取相应实例
        vinApi = VINAPI.getVinInstance();

        // 2. 调用核心初始化接口
        int initCode = vinApi.getInitCode();
        // initVinKernal runs from onResume, toQrcode and the reset button, so these steps repeat
        // each time. The recognition parameter is set only when the init code is 0.
        Log.e("initKernalCode", "" + initCode);

        // 3. 读取激活信息
        OcrUtils.getOcrInfo(this, vinApi);

        // 4. 核心初始化后参数设置，注意：此处初始化后，可以调用相应参数设置接口
        if (initCode != 0) {
            // A non-zero code is only logged with its description. The screen stays open, and live
            // recognition is still re-armed below when allowed.
            String errorInfo = ConstantConfig.getErrorInfo(initCode);
            Log.e("VINAPI", "OCR核心激活失败，ErrorCode:" + initCode + "\r\n错误信息：" + errorInfo);
        } else {
            Log.e("VINAPI", "授权截止日期 ------------- " + vinApi.VinGetEndTime());
            // 识别参数设置
            vinApi.VinSetRecogParam(0);
        }
        // While an image from the gallery is being recognised, isImgRecog stays true.
        // onActivityResult runs before onResume, so this check keeps the onResume call from
        // restarting live preview scanning in the middle of that work. While a result or the text
        // input is shown, llresult is visible and live scanning stays off too.
        if (!isImgRecog && llresult.getVisibility() != View.VISIBLE) {
            isRecogVin = true;
        }
    }

    /**
     * Shows a recognised VIN and queries it. Live and image recognition are turned off first. The
     * UI work is then posted to the main thread, because callers run on the executor thread or on
     * recogPic's thread. Setting the field's text here also runs the field's text watcher.
     */
    public void loadData() {
        isImgRecog = false;
        isRecogVin = false;
        runOnUiThread(new Runnable() {
            public void run() {
                if (resultBitmap != null) {
                    qrcode_top_vinimg.setImageBitmap(resultBitmap);
                    qrcode_top_vinimg.setVisibility(View.VISIBLE);
                } else {
                    qrcode_top_vinimg.setVisibility(View.GONE);
                }
                qrcode_top_vin.setText(vin);
                goneBottomCell();
                llresult.setVisibility(View.VISIBLE);
                llresult.bringToFront();
                pro = new MyProgressDialog(VinActivity.this, "加载中...");
                pro.show();
                // The base URL already holds ?vin=, so the & branches are the ones taken. For vin
                // ABC the result is host + mmalls/vin.html?vin=ABC&app_token=T&app_store_id=S,
                // where T is the URL-encoded token and S the store id. The contains checks scan
                // the whole URL, so a name already present anywhere in it is not added again.
                String url = BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + URLEncoder.encode(vin);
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
                webview.loadUrl(url);
            }
        });
    }

    /* *
     * 预览数据回调
     */
    @Override
    public void setPreviewFrame(final byte[] data) {
        // Called for each preview frame. Clearing isRecogVin before submitting keeps only one
        // frame in flight, and frames that arrive meanwhile are dropped rather than queued. After
        // a failure processFrame re-arms the flag; after a result only reset, toQrcode or
        // initVinKernal re-arm it, and initVinKernal only once the result panel is hidden.
        if (isRecogVin) {
            isRecogVin = false;
            recogTPE.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        processFrame(data);
                    }
                }
            });
        }
    }

    /**
     * Runs on the executor thread. Exposure is adjusted only when the brightness check returns -1,
     * 0 or 1; any other value leaves it unchanged. Recognition then runs on the NV21 frame inside
     * the region set by setIsVerticalRecog.
     */
    private void processFrame(byte[] nv21) {
        //亮度检测回调
        int brightness = detectStateUtil.detectExposureLight(nv21, preWidth, preHeight);
        if (brightness == 1 || brightness == 0 || brightness == -1) {
            mCameraView.setExposureCompensationLevel(brightness);
        }

        //识别结果码
        //开始识别
        int recogCode = vinApi.VinRecognizeNV21Android(nv21, preWidth, preHeight, recogval, buffl, pLineWarp, orientation);
        // Code 0 with a non-empty result is the only path that keeps live scanning off. A non-zero
        // code or an empty result re-arms isRecogVin so that the next frame is tried.
        if (0 == recogCode) {
            Log.e("VINAPI", "recogCode：" + recogCode);
            isRecogVin = false;

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);//震动毫秒

            String result = vinApi.VinGetResult();
            Log.e("VINAPI", "车架号：" + result);
            if (!TextUtils.isEmpty(result)) {
                //显示结果
                vin = result;
                // The recogniser fills sourceData with the rectified image. 400 × 80 = 32000
                // pixels, exactly the array length, and createBitmap needs at least width × height
                // entries.
                int[] sourceData = new int[32000];
                ///获取校正后图像数据
                vinApi.VinGetRecogImgData(sourceData);
                resultBitmap = Bitmap.createBitmap(sourceData, 400, 80, Bitmap.Config.ARGB_8888);
                loadData();

            } else {
                isRecogVin = true;
            }


        } else {
            isRecogVin = true;
        }
    }

    /**
     * Sets the recognition direction and region and passes the region to the recogniser, so vinApi
     * must already have been assigned by initVinKernal. For a 1280 × 720 preview, 720/5*3/8 = 54
     * and 1280/10 = 128. So x runs from 640-54-128 = 458 to 640+54-128 = 566 and y from 0 to 720:
     * a 108-pixel band left of centre covering the full height.
     */
    public void setIsVerticalRecog(boolean isVerticalRecog) {
        if (isVerticalRecog) {
            // 纵向识别，设置ROI兴趣区域
            orientation = 1;
            int vertical_left_top_y = 0;
            int vertical_left_top_x = preWidth / 2 - preHeight / 5 * 3 / 8 - (1 * preWidth / 10);
            int vertical_right_bottom_y = 1 * preHeight;
            int vertical_right_bottom_x = preWidth / 2 + preHeight / 5 * 3 / 8 - (1 * preWidth / 10);
            borders = new int[]{vertical_left_top_y, vertical_left_top_x, vertical_right_bottom_y, vertical_right_bottom_x};
            vinApi.VinSetROI(borders, preWidth, preHeight);

        } else {
            // 横向识别，设置ROI兴趣区域
            orientation = 0;
            // Uses the ConstantConfig scale factors. right_bottom_x is preHeight minus left_top_x,
            // so the band's two x edges sit equally far from the edges of preHeight.
            int left_top_y = (int) (preWidth * ConstantConfig.LEFT_H_SCALE);
            int left_top_x = (int) (preHeight * ConstantConfig.TOP_H_SCALE);
            int right_bottom_y = (int) (preWidth * ConstantConfig.RIGHT_H_SCALE);
            int right_bottom_x = preHeight - left_top_x;
            borders = new int[]{left_top_y, left_top_x, right_bottom_y, right_bottom_x};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }
    }

    /**
     * Looks up the result and input views, and sets up the VIN field's watcher and the reset,
     * input and upload views. onCreate uses fields assigned here right after this returns.
     */
    private void initVerticalView() {
        toScanCpai = findViewById(R.id.toScanCpai);
        toScanCpai2 = findViewById(R.id.toScanCpai2);
        llresult = findViewById(R.id.llresult);
        llresult_btn = findViewById(R.id.llresult_btn);
        vinLine = findViewById(R.id.vinLine);
        webview = findViewById(R.id.webview);
        //定义webchromeclient
        webview.setWebChromeClient(new WebChromeClient());
        qrcode_top_vinimg = findViewById(R.id.vinimg);
        qrcode_top_vin = findViewById(R.id.vin);
        // Keeps the field in upper case and queries the vehicle page once the field holds 17
        // characters. Replacing the text re-enters afterTextChanged; on that pass the text already
        // equals its upper-case form, so the first branch runs and the recursion stops. For input
        // abc, the field becomes ABC with the cursor at the end and shows red.
        qrcode_top_vin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (qrcode_top_vin.getText().toString().contentEquals(qrcode_top_vin.getText().toString().toUpperCase())) {
                    vin = qrcode_top_vin.getText().toString().toUpperCase();
                } else {
                    vin = qrcode_top_vin.getText().toString().toUpperCase();
                    qrcode_top_vin.setText(vin);
                    qrcode_top_vin.setSelection(vin.length());
                }
                if (qrcode_top_vin.getText().toString().length() == 17) {
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
                    // Builds the same query URL as loadData, with the token and store id appended
                    // after the vin parameter.
                    String url = BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + URLEncoder.encode(vin);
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
                    webview.loadUrl(url);
                } else {
                    // Any length other than 17, including an empty field, shows the text in red.
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.sz_red));
                }
            }
        });

        qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
        qrcode_top_reset.setOnClickListener(this);
        qrcode_top_input = (TextView) findViewById(R.id.qrcode_top_input);
        qrcode_top_input.setOnClickListener(this);
        upload_img = (TextView) findViewById(R.id.upload_img);
        bottom_cell = (LinearLayout) findViewById(R.id.bottom_cell);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            // Leaving the screen turns the flash off and stores it as off, so the next camera
            // start begins with the flash off.
            mCameraView.alterFlash(2);
            editor.putBoolean("FlashlightStatus", false);
            editor.commit();
            finish();
        } else if (view.getId() == R.id.flash_camera) {
            //判断是否支持闪光灯功能
            if (!isSupportCameraLedFlash()) {
                return;
            }
            //切换闪光灯
            isOpenFlash = !isOpenFlash;
            // isOpenFlash has already been toggled. If alterFlash fails, it is toggled back, so the
            // flag and the icon keep the flash's old state.
            if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                if (!isOpenFlash) {
                    mIvFlashLight.setImageResource(R.drawable.icon_flash_normal);
                } else {
                    mIvFlashLight.setImageResource(R.drawable.icon_flash_pressed);
                }
            } else {
                isOpenFlash = !isOpenFlash;
                Toast.makeText(this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.upload_img) {
            // Picking an image pauses live recognition until the picked image has been handled.
            showDialog();
        } else if (view.getId() == R.id.qrcode_top_reset) {
            // Reset clears the result and the page, hides the result panel and shows the bottom
            // cell. Because llresult is already hidden when initVinKernal runs, that call re-arms
            // live scanning. Setting the empty text also runs the text watcher.
            vin = "";
            resultPic = "";
            resultBitmap = null;
            qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
            qrcode_top_vin.setText(vin);
            qrcode_top_vin.setEnabled(false);
            qrcode_top_vinimg.setImageResource(0);
            webview.loadUrl("about:blank");
            findViewById(R.id.llresult).setVisibility(View.GONE);
            findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);

            ///////重新初始化识别引擎
            initVinKernal();
        } else if (view.getId() == R.id.qrcode_top_input) {
            // Re-enables editing of the current VIN and clears the page without changing the mode
            // flags, so live recognition stays as it was.
            webview.loadUrl("about:blank");
            qrcode_top_vin.setEnabled(true);
            qrcode_top_vin.requestFocus();
            qrcode_top_vin.setSelection(qrcode_top_vin.getText().length());
            qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
            qrcode_top_vin.setHint("请输入17位VIN可查询车型");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(qrcode_top_vin, 0);
        }
    }

    protected void showBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
    }

    protected void goneBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.GONE);
        findViewById(R.id.bottom_cell2).setVisibility(View.GONE);
    }

    /**
     * Starts the system image picker for REQUEST_PHOTO. The flags are set first so that live
     * frames are not recognised while the picker and cropper are open.
     */
    protected void showDialog() {
        isImgRecog = true;
        isRecogVin = false;
        resultBitmap = null;
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PHOTO);
    }


    /**
     * The picker flow goes from REQUEST_PHOTO to the cropper and then to UCrop.REQUEST_CROP, where
     * the cropped image is recognised. A result other than RESULT_OK re-arms live scanning, as do
     * the missing-file and read-error paths below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA: {
                    // A captured photo at mFileName goes to the cropper the same way as a picked
                    // one, once the file exists.
                    File file = new File(mFileName);
                    if (file.exists()) {
                        mImagePath = mFileName;
                        mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                    }
                    break;
                }
                case REQUEST_PHOTO:
                    // data.getData() is the picked image's URI. startPhotoZoom returns the crop
                    // output path, which is kept in mImagePath.
                    mImagePath = startPhotoZoom(data.getData());
                    break;
                case REQUEST_PHOTOZOOM: {
                    // Reads the image back from mImagePath, scales it through PhotoUtils and
                    // recognises it. A missing file or a read error shows a toast and re-arms live
                    // scanning.
                    File file = new File(mImagePath);
                    if (file.exists()) {
                        try {
                            bitmap = PhotoUtils.revitionImageSizeToBitmap(mImagePath);
                            recogPic(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            isImgRecog = false;
                            isRecogVin = true;
                        }
                    } else {
                        ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        isImgRecog = false;
                        isRecogVin = true;
                    }
                    break;
                }
                case UCrop.REQUEST_CROP: {
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        // resultUri points at the temp file from startPhotoZoom. The cropped image
                        // is read from there, which still holds if this activity was recreated
                        // while the cropper was open.
                        File file = new File(RxPhotoTool.getRealFilePath(this, resultUri));
                        if (file.exists()) {
                            try {
                                bitmap = PhotoUtils.revitionImageSizeToBitmap(file.getPath());
                                recogPic(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                isImgRecog = false;
                                isRecogVin = true;
                            }
                        } else {
                            ToastView toast = new ToastView(this, getString(R.string.photo_not_exsit));
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            isImgRecog = false;
                            isRecogVin = true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            isImgRecog = false;
            isRecogVin = true;
        }

        // 扫描结果作为 JS 字符串字面量安全转义后回传
        if (requestCode == Constant.REQUEST_CODE_PAI && data != null) {
            // These checks run after the switch whatever resultCode is, as long as data is not
            // null. String.valueOf turns a missing extra into the four-letter text null, so the
            // callback then receives that text as a string.
            String cpai = data.getStringExtra("cpai");
            webview.loadUrl("javascript:scanCpaiCallback(" + JSONObject.quote(String.valueOf(cpai)) + ")");
        } else if (requestCode == Constant.REQUEST_CODE_VIN && data != null) {
            String vin = data.getStringExtra("vin");
            webview.loadUrl("javascript:scanVinCallback(" + JSONObject.quote(String.valueOf(vin)) + ")");
        } else if (requestCode == Constant.REQUEST_CODE_QR && data != null) {
            String code = data.getStringExtra("code");
            webview.loadUrl("javascript:scanCodeCallback(" + JSONObject.quote(String.valueOf(code)) + ")");
        }
    }

    /**
     * Recognises a whole bitmap on a new thread while a progress dialog is shown. On success the
     * result flows through loadData, as live recognition does. On an empty result or a non-zero
     * code, the flags are re-armed and a toast is shown on the main thread.
     */
    private void recogPic(final Bitmap bitmap) {

        pro = new MyProgressDialog(VinActivity.this, "识别中...");
        pro.show();
        //开始线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nRet = vinApi.VinRecognizeBitmapImage(bitmap);
                if (pro != null) {
                    pro.dismiss();
                }
                if (nRet == 0) {
                    String result = vinApi.VinGetResult();
                    Log.e("VINAPI", "车架号：" + result);
                    if (TextUtils.isEmpty(result)) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                isImgRecog = false;
                                isRecogVin = true;
                                ToastUtil.getInstance(VinActivity.this).longToast("识别失败");
                            }
                        });
                    } else {
                        vin = result;
                        // Same 400 × 80 rectified image as in processFrame.
                        int[] sourceData = new int[32000];
                        ///获取校正后图像数据
                        vinApi.VinGetRecogImgData(sourceData);
                        resultBitmap = Bitmap.createBitmap(sourceData, 400, 80, Bitmap.Config.ARGB_8888);
                        loadData();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isImgRecog = false;
                            isRecogVin = true;
                            ToastUtil.getInstance(VinActivity.this).longToast("识别失败，错误代码为:" + nRet);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Starts the cropper on uri with a 16:3 frame and output capped at 320 × 60, then returns the
     * output path. The output is always temp.jpg in the same folder, so each crop overwrites the
     * previous one. The folder is checked and created only on the first call, while mFileZoomDir
     * is still null.
     */
    private String startPhotoZoom(Uri uri) {
        if (mFileZoomDir == null && !(mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/")).exists()) {
            mFileZoomDir.mkdirs();
        }
        String path = mFileZoomDir + "/" + "temp" + ".jpg";
        Uri outUri = Uri.fromFile(new File(path));
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        UCrop.of(uri,outUri)
                .withAspectRatio( 16, 3)
                .withOptions(options)
                .withMaxResultSize(320,60)
                .start(this);
        return path;
    }

    //判断是否支持闪光灯功能
    public boolean isSupportCameraLedFlash() {

        // Scans the system feature list for FEATURE_CAMERA_FLASH and returns true on the first
        // match. Null entries are skipped, and a null package manager, a null list or no match
        // gives false.
        PackageManager packageManager = this.getPackageManager();

        if (packageManager != null) {

            FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();

            if (featureInfos != null) {

                for (FeatureInfo f : featureInfos) {

                    // 判断设备是否支持闪光灯

                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

}
