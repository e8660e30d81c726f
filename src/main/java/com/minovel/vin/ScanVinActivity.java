/*
 * Reads a vehicle VIN either from live back-camera preview frames or from a gallery picture, using
 * the VINAPI recognition engine. Once the camera reports its preview size, the activity sets the
 * recognition region and starts taking frames. A single-thread executor then recognizes one frame
 * at a time. The gallery path goes through a UCrop crop and runs recognition on a plain thread.
 * The shared volatile flags isRecogVin and isImgRecog decide whether live frames are processed,
 * and both paths end in loadData, which returns the VIN as the "vin" extra. A text field also lets
 * the user type a VIN, and at 17 characters it loads a lookup page in the WebView.
 */
package com.minovel.vin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.model.BeeQuery;
import com.ZalteZa.view.MyProgressDialog;
import com.ZalteZa.view.ToastView;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.minovel.utils.ConstantConfig;
import com.minovel.utils.DetectStateUtil;
import com.minovel.utils.OcrUtils;
import com.minovel.view.VinScanRectView;
import com.telnero.camera.CommonCameraView;
import com.telnero.vin.VINAPI;
import com.vondear.rxtool.RxPhotoTool;
import com.yalantis.ucrop.UCrop;
import com.veltarex.scrm.Model.UserModel;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.PhotoUtils;
import com.veltarex.scrm.Utils.StatusBarUtil;
import com.veltarex.scrm.Utils.ToastUtil;
import com.veltarex.scrm.ZhuanAppConst;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanVinActivity extends Activity implements CommonCameraView.PreviewFrameListener, View.OnClickListener {

    private VINAPI vinApi;
    private CommonCameraView mCameraView;
    private ImageView mIvFlashLight;
    private boolean isOpenFlash = false;

    private RelativeLayout mRootLayout;
    private ImageView mTitleIbBack;
    private FrameLayout mFrameLayout;
    private int screenHeight;
    private int screenWidth;
    private VinScanRectView mRectview;

    public int preWidth = 0, preHeight = 0;
    private int orientation;
    private int[] borders;
    /**
     * isRecogVin is the gate for live frames: it is cleared when a frame is taken and set again
     * when recognition fails. isImgRecog marks that a gallery picture is in progress. Both are
     * written from the UI thread and from worker threads, hence volatile.
     */
    protected volatile boolean isRecogVin = true, isImgRecog = false;
    protected LinearLayout bottom_cell, llresult;
    protected TextView upload_img;
    /**
     * vin holds the current VIN, set by a successful recognition or by each edit of the text
     * field, and loadData returns it to the caller.
     */
    protected String vin = "", resultPic = "";
    protected Bitmap resultBitmap;
    private TranslateAnimation horizontalAnimation;
    private TranslateAnimation verticalAnimation;

    private DetectStateUtil detectStateUtil;
    private String mFileName = "";
    private String mImagePath;
    private Bitmap bitmap;
    /**
     * These codes are matched in onActivityResult; crop results come back under UCrop.REQUEST_CROP
     * instead.
     */
    private final int REQUEST_CAMERA = 2001;
    private final int REQUEST_PHOTO = 2002;
    private final int REQUEST_PHOTOZOOM = 2003;
    private Dialog mDialog;
    protected TextView mTitle;
    /**
     * Created lazily by startPhotoZoom and reused for every crop.
     */
    private File mFileZoomDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));
        setContentView(R.layout.activity_scan_vin);

        mTitle = findViewById(R.id.title);
        String title = getIntent().getStringExtra("title");
        if(StringUtils.isEmpty(title)){
            mTitle.setText("识别车架号");
        }else{
            mTitle.setText(title);

        }

        mFrameLayout = (FrameLayout) findViewById(R.id.aevs_vin_frame_layout);
        mRootLayout = (RelativeLayout) findViewById(R.id.re);
        mTitleIbBack = (ImageView) findViewById(R.id.back);
        mRectview = (VinScanRectView) findViewById(R.id.aevs_vsrv_rectview);
        mIvFlashLight = (ImageView) findViewById(R.id.flash_camera);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels;
        screenWidth = metric.widthPixels;

        // The preview view is sized to the full display and uses the back camera.
        mCameraView = new CommonCameraView(this, screenWidth, screenHeight, 333, Camera.CameraInfo.CAMERA_FACING_BACK);
        mFrameLayout.addView(mCameraView);
        // This must run before the listeners below, because it assigns upload_img, which is used
        // at the next setOnClickListener calls.
        initVerticalView();
        File saveImgPathDir = new File(ConstantConfig.saveImgPath);
        if (!saveImgPathDir.exists() || !saveImgPathDir.isDirectory()) {
            saveImgPathDir.mkdirs();
        }

        mTitleIbBack.setOnClickListener(this);
        mIvFlashLight.setOnClickListener(this);
        upload_img.setOnClickListener(this);
        // A null size means the camera could not be opened, and the user is asked to grant camera
        // permission. With a size, preWidth/preHeight and the region are set before the frame
        // listener is registered, so processFrame never sees zero dimensions.
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(int[] cameraSize) {
                if (cameraSize != null) {
                    preWidth = cameraSize[0];
                    preHeight = cameraSize[1];
                    setIsVerticalRecog(true);
                    mCameraView.setOnPreviewFrameListener(ScanVinActivity.this);
                } else {
                    Toast.makeText(ScanVinActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

        detectStateUtil = new DetectStateUtil();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from the gallery or crop screens. onStart
        // comes before onActivityResult, so the isImgRecog check inside keeps live scanning paused
        // while a picture is still pending.
        initVinKernal();
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new frame tasks but lets an already queued one finish.
        if (recogTPE != null && !recogTPE.isShutdown()) {
            recogTPE.shutdown();
        }
        super.onDestroy();
    }

    protected void initVinKernal() {
        vinApi = VINAPI.getVinInstance();
        // An init code of 0 means the engine is usable. Any other code is only logged with its
        // error text, and the method still goes on to re-enable scanning.
        int initKernalCode = vinApi.getInitCode();
        Log.e("initKernalCode", "" + initKernalCode);
        OcrUtils.getOcrInfo(ScanVinActivity.this,vinApi);
        if (initKernalCode == 0) {
            Log.e("VINAPI", "授权截止日期 ------------- " + vinApi.VinGetEndTime());
            vinApi.VinSetRecogParam(0);
        } else {
            Log.e("VINAPI", "OCR核心激活失败，"
                    + "ErrorCode:" + initKernalCode + "\r\n"
                    + "错误信息：" + ConstantConfig.getErrorInfo(initKernalCode));
        }
        // Live scanning restarts only when no gallery picture is being recognized.
        if (!isImgRecog) {
            isRecogVin = true;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.flash_camera:
                if (!isSupportCameraLedFlash()) {
                    return;
                }
                // The state flips before the call, and the icon changes only when alterFlash
                // reports success. On failure the state flips back.
                isOpenFlash = !isOpenFlash;
                // The button does nothing on devices that do not declare FEATURE_CAMERA_FLASH.
                if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                    if (!isOpenFlash) {
                        mIvFlashLight.setImageResource(R.drawable.icon_flash_normal);
                    } else {
                        mIvFlashLight.setImageResource(R.drawable.icon_flash_pressed);
                    }
                } else {
                    isOpenFlash = !isOpenFlash;
                    Toast.makeText(ScanVinActivity.this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upload_img:
                showDialog();
                break;
            // Reset clears the VIN, the result image and the web page, swaps the result panel back
            // for the bottom bar, and re-inits the engine, which turns isRecogVin back on.
            case R.id.qrcode_top_reset:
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
                initVinKernal();
                break;
            // Unlocks the VIN field for typing, puts the cursor at the end and opens the soft
            // keyboard. Edits then flow through the TextWatcher set in initVerticalView.
            case R.id.qrcode_top_input:
                qrcode_top_vin.setEnabled(true);
                qrcode_top_vin.requestFocus();
                qrcode_top_vin.setSelection(qrcode_top_vin.getText().length());
                qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(qrcode_top_vin, 0);
                break;
        }
    }

    protected void showBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
    }

    protected void goneBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.GONE);
    }

    //相册
    protected void showDialog() {
        // Pauses live recognition before the picker opens, so no preview frame can race with the
        // picture result.
        isImgRecog = true;
        isRecogVin = false;
        resultBitmap = null;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or crop, goes to the final
        // else, which resumes live scanning.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                File out = new File(mFileName);
                if (out.exists()) {
                    mImagePath = mFileName;
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }
            } else if (requestCode == REQUEST_PHOTO) {
                // The picked image goes straight to UCrop. Its result returns under
                // UCrop.REQUEST_CROP, not REQUEST_PHOTOZOOM, and mImagePath keeps the target temp
                // path.
                mImagePath = startPhotoZoom(data.getData());
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                if (new File(mImagePath).exists()) {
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
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A null output Uri falls through silently and leaves both flags unchanged.
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    String path = RxPhotoTool.getRealFilePath(this, resultUri);
                    if (new File(path).exists()) {
                        try {
                            bitmap = PhotoUtils.revitionImageSizeToBitmap(path);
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
            }
        } else {
            // Clearing isImgRecog and setting isRecogVin lets the next preview frame be recognized
            // again.
            isImgRecog = false;
            isRecogVin = true;
        }
    }

    /**
     * Progress dialog shown by recogPic and dismissed when that recognition finishes.
     */
    MyProgressDialog pro;

    /**
     * Recognizes a whole bitmap on a new thread. A return of 0 with a non-empty result ends in
     * loadData. Either failure case (a non-zero return, or 0 with an empty string) is posted to
     * the UI thread, where the flags are reset and a toast is shown.
     */
    private void recogPic(final Bitmap bitmap) {
        pro = new MyProgressDialog(this, "识别中...");
        pro.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = vinApi.VinRecognizeBitmapImage(bitmap);
                if (pro != null) {
                    pro.dismiss();
                }
                if (ret == 0) {
                    String recogString = vinApi.VinGetResult();
                    Log.e("VINAPI", "车架号：" + recogString);
                    if (TextUtils.isEmpty(recogString)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isImgRecog = false;
                                isRecogVin = true;
                                ToastUtil.getInstance(ScanVinActivity.this).longToast("识别失败");
                            }
                        });
                    } else {
                        vin = recogString;
                        // The engine fills a 400x80 ARGB buffer with the recognized image strip,
                        // which becomes resultBitmap.
                        int sourceData[] = new int[400 * 80];
                        vinApi.VinGetRecogImgData(sourceData);
                        resultBitmap = Bitmap.createBitmap(sourceData, 400, 80, Bitmap.Config.ARGB_8888);
                        loadData();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isImgRecog = false;
                            isRecogVin = true;
                            ToastUtil.getInstance(ScanVinActivity.this).longToast("识别失败，错误代码为:" + ret);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 裁剪图片
     */
    private String startPhotoZoom(Uri uri) {
        // The crop always writes to the same temp.jpg, so each crop overwrites the last one.
        if (mFileZoomDir == null) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        String path = mFileZoomDir + "/temp.jpg";
        File out = new File(path);
        int width = 320;
        int height = 60;
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        // The crop box is fixed at 16:3 with the controls hidden, and the output is limited to
        // 320x60 pixels, a wide strip shaped like a VIN line.
        UCrop.of(uri, Uri.fromFile(out))
                .withAspectRatio(16, 3)
                .withOptions(options)
                .withMaxResultSize(width, height)
                .start(this);
        return path;
    }

    //判断是否支持闪光灯
    public boolean isSupportCameraLedFlash() {
        // Looks through every system feature the package manager reports and is true only if
        // FEATURE_CAMERA_FLASH is among them. A null manager or feature list gives false.
        PackageManager pm = getPackageManager();
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        //判断设备是否支持闪光灯
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 识别结果缓存大小
    private int buffl = 30;
    // 识别结果缓存
    private char[] recogval = new char[30];
    // 识别用的图像数据缓存
    private int[] pLineWarp = new int[400 * 80];
    // 识别线程及线程池
    private final ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public void setPreviewFrame(final byte[] data) {
        // The flag is cleared before the task is queued, so later frames are dropped until
        // processFrame sets it again. With one worker and this gate, at most one frame is being
        // recognized at a time.
        if (isRecogVin) {
            isRecogVin = false;
            // 启动线程来处理摄像头数据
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
     * 处理摄像头数据，包含调用Vin底层进行识别
     */
    private void processFrame(byte[] srcData) {
        // The light check returns 1 for too bright, -1 for too dark and 0 for normal, and that
        // value is passed straight on as the exposure compensation level. Any other value leaves
        // exposure as it is.
        int detectResult = detectStateUtil.detectExposureLight(srcData, preWidth, preHeight);
        if (detectResult == 1 || detectResult == 0 || detectResult == -1) {
            // detectResult 1 偏亮， -1 偏暗，0 正常
            mCameraView.setExposureCompensationLevel(detectResult);
        }

        // Vin识别底层操作
        // 第1参数，摄像头采集到的图像数据
        // 第2参数，图像宽度
        // 第3参数，图像高度
        // 第4参数，识别后的结果
        // 第5参数，识别后的结果的长度
        // 第6参数，按顺时针方向旋转后的图像数据
        // 第7参数，当前识别的图像方向，0表示横向，1表示竖向
        int ret = vinApi.VinRecognizeNV21Android(srcData, preWidth, preHeight,
                recogval, buffl, pLineWarp, orientation);// 0横屏，1竖屏

        // A return of 0 means a VIN was found: the phone vibrates for 100 ms and the result is
        // read. A non-zero return, or an empty result string, reopens the gate for the next frame.
        if (ret == 0) {
            Log.e("VINAPI", "recogCode：" + ret);
            isRecogVin = false;
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(100L);
            String recogString = vinApi.VinGetResult();
            Log.e("VINAPI", "车架号：" + recogString);
            // The 400x80 strip is copied out the same way as in recogPic. loadData is then called
            // from the executor thread and finishes the activity.
            if (!TextUtils.isEmpty(recogString)) {
                vin = recogString;
                int sourceData[] = new int[400 * 80];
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
     * Clears both flags so that no more frames are processed between setResult and finish. The
     * caller receives the VIN under the "vin" extra.
     */
    public void loadData() {
        isImgRecog = false;
        isRecogVin = false;
        Intent intent = new Intent();
        intent.putExtra("vin", vin);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 设置ROI
    public void setIsVerticalRecog(boolean isVertical) {
        // In portrait the region spans the full rotated width, in a band one fifth of preHeight
        // centered 10% above the middle. For example, with a 1920x1080 preview: w=216, h=1920,
        // w*3/8=81, h/10=192, so borders are {0, 687, 1080, 849}.
        if (isVertical) {// 竖型
            orientation = 1;
            // 此操作进行了旋转后的格式处理
            int w = preHeight / 5;
            int h = preWidth;
            // 设置识别区域的界面坐标值，LEFT,TOP,RIGHT,BOTTOM
            borders = new int[]{0, h / 2 - w * 3 / 8 - h / 10, preHeight, h / 2 + w * 3 / 8 - h / 10};
            // 必须要在 VinRecognizeNV21Android() 前设置ROI。preWidth,preHeight是从摄像头获取到的宽和高
            vinApi.VinSetROI(borders, preWidth, preHeight);
        } else {// 横型
            // In landscape the left, right and top edges come from ConstantConfig scale factors.
            // The bottom mirrors the top, so the band is vertically centered.
            orientation = 0;
            int top = (int) (preHeight * ConstantConfig.TOP_H_SCALE);
            borders = new int[]{(int) (preWidth * ConstantConfig.LEFT_H_SCALE),
                    top,
                    (int) (preWidth * ConstantConfig.RIGHT_H_SCALE),
                    preHeight - top};
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }
    }

    private void initVerticalView() {
        toScanCpai = (LinearLayout) findViewById(R.id.toScanCpai);
        llresult = (LinearLayout) findViewById(R.id.llresult);

        // The WebView shows the lookup page for a typed VIN. Reset loads about:blank into it.
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebChromeClient(new WebChromeClient());

        qrcode_top_vinimg = (ImageView) findViewById(R.id.vinimg);

        qrcode_top_vin = (EditText) findViewById(R.id.vin);
        qrcode_top_vin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // vin tracks every edit, so the value returned later can be a partial string typed
                // by the user.
                vin = qrcode_top_vin.getText().toString();
                // Only exactly 17 characters loads the page; any other length turns the text red.
                // The base URL already holds "?vin=", so the token and store id are always
                // appended with "&", unless the host URL already contains those names.
                if (qrcode_top_vin.getText().toString().length() == 17) {
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
                    String _url = BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + URLEncoder.encode(vin);
                    if (!_url.contains("app_token")) {
                        if (_url.contains("?")) {
                            _url += "&app_token=" + URLEncoder.encode(UserModel.getToken());
                        } else {
                            _url += "?app_token=" + URLEncoder.encode(UserModel.getToken());
                        }
                    }
                    if (!_url.contains("app_store_id")) {
                        if (_url.contains("?")) {
                            _url += "&app_store_id=" + UserModel.getDefault_store_id();
                        } else {
                            _url += "?app_store_id=" + UserModel.getDefault_store_id();

                        }
                    }

                    webview.loadUrl(_url);
                } else {
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.sz_red));
                }
            }
        });
        // Only ASCII digits and letters can be typed into the field.
        qrcode_top_vin.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
        qrcode_top_reset.setOnClickListener(this);

        qrcode_top_input = (TextView) findViewById(R.id.qrcode_top_input);
        qrcode_top_input.setOnClickListener(this);

        //加载组件
        upload_img = (TextView) findViewById(R.id.upload_img);
        bottom_cell = (LinearLayout) findViewById(R.id.bottom_cell);
    }

    /**
     * These views are assigned in initVerticalView and used by onClick and the TextWatcher.
     */
    protected LinearLayout toScanCpai;
    protected ImageView qrcode_top_vinimg;
    protected EditText qrcode_top_vin;
    protected TextView qrcode_top_reset, qrcode_top_input;
    public SharedPreferences shared;
    public SharedPreferences.Editor editor;
    protected WebView webview;
}
