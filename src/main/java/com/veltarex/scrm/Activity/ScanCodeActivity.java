/*
 * Shows a full-screen camera preview and tries each preview frame as a QR code until one decodes.
 * Decoding can only start after the camera reports its preview size, because the frame listener is
 * registered from that callback. The first decoded text is then either returned to the caller as
 * the activity result or opened as a web page, and the screen closes.
 */
package com.veltarex.scrm.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ZalteZa.activity.WebViewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.telnero.camera.CommonCameraView;
import com.veltarex.scrm.Constant;
import com.veltarex.scrm.R;
import com.veltarex.scrm.Utils.PermissionUtil;

/**
 * 扫二维码：从相机预览帧中读出二维码。请求码（PermissionUtil 放在 "requestCode" extra 中）为 1005 时
 * 以 "code" 返回给调用方，为 1004（扫码登录）时在 WebViewActivity 中打开。
 */
public class ScanCodeActivity extends Activity implements CommonCameraView.PreviewFrameListener {

    private CommonCameraView mCameraView;
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Preview frame size in pixels, as reported by the camera. It stays zero until then, so every
     * frame that arrives earlier is skipped.
     */
    private int preWidth;
    private int preHeight;
    /**
     * Set after the first successful decode, so frames still arriving before the activity finishes
     * are ignored and the result is delivered only once.
     */
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mCameraView = new CommonCameraView(this, dm.widthPixels, dm.heightPixels, 333, 0);
        ((FrameLayout) findViewById(R.id.scan_code_camera)).addView(mCameraView);
        mCameraView.setOnCameraSizeListener(new CommonCameraView.CameraSizeListener() {
            @Override
            public void setCameraSize(int[] cameraSize) {
                // A null size means the camera gave no preview size. No frame listener is
                // registered then, so nothing is ever decoded.
                if (cameraSize != null) {
                    preWidth = cameraSize[0];
                    preHeight = cameraSize[1];
                    mCameraView.setOnPreviewFrameListener(ScanCodeActivity.this);
                } else {
                    Toast.makeText(ScanCodeActivity.this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setPreviewFrame(byte[] data) {
        // The luminance source reads the first width × height bytes as the grey plane, so a
        // shorter buffer is dropped. For example, a 1280 × 720 preview needs at least 921600
        // bytes.
        if (done || preWidth == 0 || data.length < preWidth * preHeight) {
            return;
        }
        String code;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, preWidth, preHeight,
                    0, 0, preWidth, preHeight, false);
            code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            // Resetting in finally keeps the shared reader from carrying state from one frame into
            // the next, whether or not decoding succeeded.
            reader.reset();
        }
        done = true;
        // Without a request-code extra the QR default applies, so the code goes back to the caller
        // as the result.
        if (getIntent().getIntExtra(PermissionUtil.REQUEST_CODE, Constant.REQUEST_CODE_QR) == Constant.REQUEST_CODE_LOGIN) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEBURL, code);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("code", code));
        }
        finish();
    }
}
