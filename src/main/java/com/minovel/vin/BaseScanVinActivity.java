/*
 * Reads a vehicle identification number (VIN) either from live camera preview frames or from a
 * gallery image cropped with UCrop, and returns it to the calling activity as the "vin" extra.
 * Once the camera reports its preview size, the recognition region is set and the activity
 * registers itself for preview frames. The volatile isRecogVin flag gates frames: it is cleared
 * when a frame is handed to the single-thread executor and set again only when recognition fails.
 * The gallery path clears the flag while the picker and cropper are open. A separate text field
 * lets the user type a 17-character VIN, which loads a lookup page in the WebView.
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

/**
 * Serves as its own preview-frame listener and click listener. The frame listener is attached only
 * inside the camera size callback, so no frame reaches setPreviewFrame before preWidth, preHeight
 * and the recognition region are set.
 */
public class BaseScanVinActivity extends Activity implements CommonCameraView.PreviewFrameListener, View.OnClickListener {

    //根布局
    private RelativeLayout mRootLayout;
    //返回按钮
    protected ImageView mTitleIbBack;
    //中间帧布局，用于放置相机界面
    private FrameLayout mFrameLayout;
    //扫码区矩形框
    private VinScanRectView mRectview;
    //相机
    protected CommonCameraView mCameraView;

    protected ImageView mIvFlashLight;
    private DetectStateUtil detectStateUtil;
    /**
     * Holds the flash state the user last requested. onClick flips it before asking the camera,
     * and flips it back if the camera refuses the change.
     */
    private boolean isOpenFlash = false;
    //屏幕的宽和高
    private int screenWidth;
    private int screenHeight;
    /**
     * Stays 0 until the camera size callback runs. setIsVerticalRecog and processFrame scale and
     * recognise from these, so both depend on that callback having fired.
     */
    public int preWidth = 0;
    public int preHeight = 0;
    //识别vin
    protected VINAPI vinApi;
    //识别vin图片
    protected Bitmap resultBitmap;
    /**
     * Read on the preview callback thread and written from the recognition worker, the image
     * thread and the UI thread, hence volatile. While it is false, incoming frames are dropped
     * rather than queued.
     */
    protected volatile boolean isRecogVin = true;
    /**
     * Set while a gallery image is being picked, cropped or recognised. initVinKernal leaves
     * isRecogVin alone during that time, so camera frames stay off until the image flow finishes
     * or fails.
     */
    protected boolean isImgRecog = false;
    protected String vin = "";
    protected String resultPic = "";

    private File mFileZoomDir;
    private Dialog mDialog;
    /**
     * Request codes that onActivityResult uses to tell results apart. The cropper reports under
     * UCrop.REQUEST_CROP instead.
     */
    private final int REQUEST_CAMERA = 2001;
    private final int REQUEST_PHOTO = 2002;
    private final int REQUEST_PHOTOZOOM = 2003;
    //识别线程池
    private ThreadPoolExecutor recogTPE = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public SharedPreferences.Editor editor;
    public SharedPreferences shared;

    //horizontal
    private TranslateAnimation verticalAnimation;
    private TranslateAnimation horizontalAnimation;
    protected LinearLayout bottom_cell;
    MyProgressDialog pro;
    protected TextView upload_img;

    //Vertical
    protected LinearLayout toScanCpai;
    protected LinearLayout llresult;
    protected WebView webview;
    protected ImageView qrcode_top_vinimg;
    protected EditText qrcode_top_vin;
    protected TextView qrcode_top_reset;
    protected TextView qrcode_top_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ColorUtils.getColor(R.color.black_title));
        setContentView(R.layout.activity_base_scan_vin);
        //初始化变量
        mFrameLayout = (FrameLayout) findViewById(R.id.aevs_vin_frame_layout);
        mRootLayout = (RelativeLayout) findViewById(R.id.re);
        mTitleIbBack = (ImageView) findViewById(R.id.back);
        mRectview = (VinScanRectView) findViewById(R.id.aevs_vsrv_rectview);
        mIvFlashLight = (ImageView) findViewById(R.id.flash_camera);
        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // The camera view is sized to the full screen and placed in the middle frame layout. The
        // rectangle overlay is a separate view laid over it.
        mCameraView = new CommonCameraView(this, screenWidth, screenHeight, 333, 0);
        mFrameLayout.addView(mCameraView);

        initVerticalView();

        //创建保存识别的图片文件夹
        File file = new File(ConstantConfig.saveImgPath);
        // Creates the save folder only when nothing usable exists at ConstantConfig.saveImgPath.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        mTitleIbBack.setOnClickListener(this);
        mIvFlashLight.setOnClickListener(this);
        upload_img.setOnClickListener(this);

        // The preview size must be stored before setIsVerticalRecog runs, because the region
        // borders are scaled from preWidth and preHeight. A null size array leaves the frame
        // listener unregistered, so camera recognition never starts and only the permission toast
        // shows.
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(int[] cameraSizes) {
                if (cameraSizes != null) {
                    preWidth = cameraSizes[0];
                    preHeight = cameraSizes[1];
                    // The region is set before the frame listener is attached, so the first frame
                    // is recognised against the correct borders.
                    setIsVerticalRecog(true);
                    //给相机设置识别回调
                    mCameraView.setOnPreviewFrameListener(BaseScanVinActivity.this);
                } else {
                    Toast.makeText(BaseScanVinActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //初始化探测类
        detectStateUtil = new DetectStateUtil();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // shutdown stops new frame tasks from being accepted but lets a task already queued or
        // running finish.
        if (recogTPE != null && !recogTPE.isShutdown()) {
            recogTPE.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Fetches the VIN engine singleton and logs its init code. Only code 0 gets the recognition
     * parameter set; any other code is logged with its error text. Afterwards it re-arms frame
     * recognition unless a gallery image is in progress.
     */
    protected void initVinKernal() {
        //核心初始化
        vinApi = VINAPI.getVinInstance();
        int calcCode = vinApi.getInitCode();
        Log.e("initKernalCode", calcCode + "");

        //获取OCR信息，包括：授权到期，是否需要更新
        OcrUtils.getOcrInfo(this, vinApi);
        //授权码成功放行
        if (calcCode == 0) {
            Log.e("VINAPI", "授权截止日期 ------------- " + vinApi.VinGetEndTime());
            vinApi.VinSetRecogParam(0);
        } else {
            Log.e("VINAPI", "OCR核心激活失败，ErrorCode:" + calcCode + "\r\n错误信息：" + ConstantConfig.getErrorInfo(calcCode));
        }

        // Keeps a pending gallery recognition from competing with camera frames for the same
        // engine.
        if (!isImgRecog) {
            isRecogVin = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles back, flash, gallery upload, result reset and manual VIN entry. The reset and
        // input ids have their listeners set in initVerticalView.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.flash_camera:
                if (!isSupportCameraLedFlash()) {//判断设备是否支持闪光灯
                    return;
                }
                // The flag is flipped before alterFlash runs, so the icon chosen below reflects
                // the requested state. If the flash does not change, the flag flips back.
                isOpenFlash = !isOpenFlash;
                //3：打开闪光灯，2：关闭闪光灯
                if (mCameraView.alterFlash(isOpenFlash ? 3 : 2)) {
                    if (!isOpenFlash)
                        mIvFlashLight.setImageResource(R.drawable.icon_flash_normal);
                    else
                        mIvFlashLight.setImageResource(R.drawable.icon_flash_pressed);
                } else {
                    isOpenFlash = !isOpenFlash;
                    Toast.makeText(this, "当前设备不支持闪光灯", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.upload_img:
                showDialog();
                break;
            case R.id.qrcode_top_reset:
                // Reset clears the VIN, picture and bitmap and blanks the WebView. It swaps the
                // result panel back for the bottom bar, then calls initVinKernal so frame
                // recognition resumes.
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
            case R.id.qrcode_top_input:
                // Enables the field, focuses it with the cursor at the end, and opens the soft
                // keyboard so the user can correct or type a VIN.
                qrcode_top_vin.setEnabled(true);
                qrcode_top_vin.requestFocus();
                qrcode_top_vin.setSelection(qrcode_top_vin.getText().length());
                qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(qrcode_top_vin, 0);
                break;
        }
    }

    protected void showBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.VISIBLE);
    }

    protected void goneBottomCell() {
        findViewById(R.id.bottom_cell).setVisibility(View.GONE);
    }

    /**
     * 从相册选取图片
     */
    protected void showDialog() {
        // Stops camera recognition before leaving for the picker. onActivityResult restores both
        // flags on cancel or failure.
        isImgRecog = true;
        isRecogVin = false;
        resultBitmap = null;
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picture, REQUEST_PHOTO);
    }

    private String mFileName = "";

    /**
     * 获取相册、相机返回的图片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker or cropper, falls to the
        // else branch and resumes camera scanning.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                if (new File(mFileName).exists()) {
                    mImagePath = mFileName;
                    // mImagePath ends up holding the crop target path that startPhotoZoom returns,
                    // not the camera file.
                    mImagePath = startPhotoZoom(Uri.fromFile(new File(mImagePath)));
                }
            } else if (requestCode == REQUEST_PHOTO) {
                // The picked image URI goes straight to the cropper. The cropped file comes back
                // under UCrop.REQUEST_CROP, handled below.
                mImagePath = startPhotoZoom(data.getData());
            } else if (requestCode == REQUEST_PHOTOZOOM) {
                if (new File(mImagePath).exists()) {
                    try {
                        // The image is reduced in size before recognition. A load failure shows
                        // the same "photo missing" toast as a missing file and resumes camera
                        // scanning.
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
                // The crop output URI is turned into a file path so it can be checked and decoded
                // like the other branches.
                final Uri resultUri = UCrop.getOutput(data);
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
            isImgRecog = false;
            isRecogVin = true;
        }
    }

    private Bitmap bitmap;

    /**
     * Shows a progress dialog and runs bitmap recognition on a new thread. On success with a
     * non-empty VIN, it stores the VIN and a 400x80 result image, then calls loadData. An empty
     * VIN or a non-zero code restores both flags and shows a toast on the UI thread.
     */
    private void recogPic(final Bitmap bitmap) {
        pro = new MyProgressDialog(BaseScanVinActivity.this, "识别中...");
        pro.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int recogCode = vinApi.VinRecognizeBitmapImage(bitmap);
                if (pro != null) {
                    pro.dismiss();
                }
                if (recogCode == 0) {
                    String vin = vinApi.VinGetResult();
                    Log.e("VINAPI", "车架号：" + vin);
                    if (TextUtils.isEmpty(vin)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isImgRecog = false;
                                isRecogVin = true;
                                ToastUtil.getInstance(BaseScanVinActivity.this).longToast("识别失败");
                            }
                        });
                    } else {

                        BaseScanVinActivity.this.vin = vin;
                        // The result image is 400 x 80 = 32000 pixels, which is the int array size
                        // that VinGetRecogImgData fills before it is wrapped as an ARGB_8888
                        // bitmap.
                        int vinIMGWidth = 400, vinIMGHeight = 80;
                        int preGaryRecogImg[] = new int[vinIMGWidth * vinIMGHeight];
                        vinApi.VinGetRecogImgData(preGaryRecogImg);       //灰度图
                        resultBitmap = Bitmap.createBitmap(preGaryRecogImg, vinIMGWidth, vinIMGHeight, Bitmap.Config.ARGB_8888);

                        loadData();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isImgRecog = false;
                            isRecogVin = true;
                            ToastUtil.getInstance(BaseScanVinActivity.this).longToast("识别失败，错误代码为:" + recogCode);
                        }
                    });
                }
            }
        }).start();
    }

    private String mImagePath;

    /**
     * 使用UCrop裁剪图片，返回裁剪结果的保存路径
     */
    private String startPhotoZoom(Uri uri) {
        if (null == mFileZoomDir) {
            mFileZoomDir = new File(ZhuanAppConst.FILEPATH + "img/");
            if (!mFileZoomDir.exists()) {
                mFileZoomDir.mkdirs();
            }
        }
        String fileName = "temp.jpg";
        String filePath = mFileZoomDir + "/" + fileName;
        File file = new File(filePath);

        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);

        UCrop.of(uri, Uri.fromFile(file))
                .withAspectRatio(16, 3)
                .withOptions(options)
                .withMaxResultSize(320, 60)
                .start(this);

        return filePath;
    }

    /**
     * 判断设备是否支持闪光灯
     *
     * @return true：支持
     * false：不支持
     */
    public boolean isSupportCameraLedFlash() {
        // Scans the system feature list for FEATURE_CAMERA_FLASH. It returns false when the
        // package manager or the list is null, or when no entry matches.
        PackageManager pm = getPackageManager();
        if (pm != null) {
            FeatureInfo[] features = pm.getSystemAvailableFeatures();
            if (features != null) {
                for (FeatureInfo f : features) {
                    if (f != null && PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) { //判断设备是否支持闪光灯
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int[] borders;
    /**
     * Passed to the engine as the capacity of recogval, which is also 30 characters long.
     */
    private int buffl = 30;
    private int orientation;

    //方便调用内存优化
    private char[] recogval = new char[30];
    /**
     * 32000 ints, the same size as the 400x80 result image, reused across frames instead of being
     * allocated per frame.
     */
    private int[] pLineWarp = new int[32000];

    @Override
    public void setPreviewFrame(final byte[] data) {
        if (isRecogVin) {
            isRecogVin = false;
            recogTPE.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        //以下为车架号识别代码
                        processFrame(data);
                    }
                }
            });
        }
    }

    /**
     * Adjusts exposure from the frame's brightness, then runs NV21 recognition inside the current
     * region. On success it vibrates for 100 ms and reads the VIN. A non-empty VIN is handed to
     * loadData; an empty VIN or a non-zero code re-arms isRecogVin for the next frame.
     */
    private void processFrame(byte[] data) {
        //帧亮度探测，结果为-1、0、1时调整曝光
        int LuminanceLevel = detectStateUtil.detectExposureLight(data, preWidth, preHeight);
        // Only levels -1, 0 and 1 are passed to the camera. Any other value from the detector
        // leaves exposure unchanged.
        if (LuminanceLevel == 1 || LuminanceLevel == 0 || LuminanceLevel == -1) {
            mCameraView.setExposureCompensationLevel(LuminanceLevel);//设置曝光强度
        }

        int recogCode = vinApi.VinRecognizeNV21Android(data, preWidth, preHeight, recogval, buffl,
                pLineWarp, orientation);
        if (recogCode == 0) {
            Log.e("VINAPI", "recogCode：" + recogCode);
            isRecogVin = false;
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            String vin = vinApi.VinGetResult();
            Log.e("VINAPI", "车架号：" + vin);
            if (!TextUtils.isEmpty(vin)) {


                this.vin = vin;
                int vinIMGWidth = 400, vinIMGHeight = 80;
                int preGaryRecogImg[] = new int[vinIMGWidth * vinIMGHeight];
                vinApi.VinGetRecogImgData(preGaryRecogImg);       //灰度图
                resultBitmap = Bitmap.createBitmap(preGaryRecogImg, vinIMGWidth, vinIMGHeight, Bitmap.Config.ARGB_8888);

                loadData();

            } else {
                isRecogVin = true;
            }
        } else {
            isRecogVin = true;
        }
    }

    /**
     * Clears both flags so no further frame or image is recognised, returns the current vin as the
     * "vin" extra with RESULT_OK, and closes the activity.
     */
    public void loadData() {
        isImgRecog = false;
        isRecogVin = false;
        Intent intent = new Intent();
        intent.putExtra("vin", vin);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 设置识别方向并重新设置识别区域
     *
     * @param isVerticalRecog
     */
    public void setIsVerticalRecog(boolean isVerticalRecog) {
        if (isVerticalRecog) {
            orientation = 1;

            //识别区域x位置
            double VIN_LEFT_FRAME_SCALE = ConstantConfig.TOP_V_SCALE;
            double VIN_RIGHT_FRAME_SCALE = ConstantConfig.BUTTOM_V_SCALE;
            // The scale times the preview width is truncated to a pixel column. For example, 1280
            // * 0.25 gives 320.
            int VIN_LEFT_FRAME = (int) (preWidth * VIN_LEFT_FRAME_SCALE);
            int VIN_RIGHT_FRAME = (int) (preWidth * VIN_RIGHT_FRAME_SCALE);
            //识别区域y位置
            int VIN_TOP_FRAME = 0;
            int VIN_BOTTOM_FRAME = preHeight;
            //用于高精度识别的识别区域框
            borders = new int[]{VIN_TOP_FRAME, VIN_LEFT_FRAME, VIN_BOTTOM_FRAME, VIN_RIGHT_FRAME};
            //车架号识别支持高精度识别模式，这里设置识别区域
            vinApi.VinSetROI(borders, preWidth, preHeight);
        } else {
            orientation = 0;

            //识别区域x位置
            double VIN_LEFT_FRAME_SCALE = ConstantConfig.LEFT_H_SCALE;
            double VIN_RIGHT_FRAME_SCALE = ConstantConfig.RIGHT_H_SCALE;
            int VIN_LEFT_FRAME = (int) (preWidth * VIN_LEFT_FRAME_SCALE);
            int VIN_RIGHT_FRAME = (int) (preWidth * VIN_RIGHT_FRAME_SCALE);
            //识别区域y位置
            int VIN_TOP_FRAME = (int) (preHeight * ConstantConfig.TOP_H_SCALE);
            // Takes the bottom edge as the same distance from the bottom as the top edge is from
            // the top, which centres the band vertically. For example, with preHeight 720 and top
            // 200, bottom is 520.
            int VIN_BOTTOM_FRAME = preHeight - VIN_TOP_FRAME;
            //用于高精度识别的识别区域框
            borders = new int[]{VIN_LEFT_FRAME, VIN_TOP_FRAME, VIN_RIGHT_FRAME, VIN_BOTTOM_FRAME};
            //车架号识别支持高精度识别模式，这里设置识别区域
            vinApi.VinSetROI(borders, preWidth, preHeight);
        }
    }

    /**
     * Binds the result panel, WebView and VIN field, and attaches the reset and input click
     * handlers. It must run before onCreate uses upload_img.
     */
    private void initVerticalView() {
        toScanCpai = (LinearLayout) findViewById(R.id.toScanCpai);
        llresult = (LinearLayout) findViewById(R.id.llresult);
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
                // vin follows every edit, so a later reset or loadData works with the typed text.
                vin = qrcode_top_vin.getText().toString();
                // Exactly 17 characters triggers the lookup page; any other length turns the text
                // red and loads nothing.
                if (qrcode_top_vin.getText().toString().length() == 17) {
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.vin_text_color));
                    String url = BeeQuery.hostUrl() + "mmalls/vin.html?vin=" + URLEncoder.encode(vin);
                    // The URL already contains "?vin=", so the token and store id are appended
                    // with "&". Each is added only if its name is not already in the URL.
                    if (!url.contains("app_token")) {
                        if (url.contains("?")) {
                            url = url + "&app_token=" + URLEncoder.encode(UserModel.getToken());
                        } else {
                            url = url + "?app_token=" + URLEncoder.encode(UserModel.getToken());
                        }
                    }
                    if (!url.contains("app_store_id")) {
                        if (url.contains("?")) {
                            url = url + "&app_store_id=" + UserModel.getDefault_store_id();
                        } else {
                            url = url + "?app_store_id=" + UserModel.getDefault_store_id();
                        }
                    }
                    Log.d("Qrcode", url);
                    webview.loadUrl(url);
                } else {
                    qrcode_top_vin.setTextColor(ColorUtils.getColor(R.color.sz_red));
                }
            }
        });
        // Limits typing to ASCII letters and digits, so the URL-encoded VIN contains only those
        // characters.
        qrcode_top_vin.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        qrcode_top_reset = (TextView) findViewById(R.id.qrcode_top_reset);
        qrcode_top_reset.setOnClickListener(this);
        qrcode_top_input = (TextView) findViewById(R.id.qrcode_top_input);
        qrcode_top_input.setOnClickListener(this);
        upload_img = (TextView) findViewById(R.id.upload_img);
        bottom_cell = (LinearLayout) findViewById(R.id.bottom_cell);
    }
}
