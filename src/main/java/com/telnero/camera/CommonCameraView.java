/*
 * Owns a camera for as long as its surface lives: surfaceCreated opens, configures and starts it,
 * and surfaceDestroyed releases it. The preview size goes once to CameraSizeListener, as null when
 * opening failed. Frames reach PreviewFrameListener at most once per frameInterval. alterFlash and
 * setExposureCompensationLevel change the open camera's parameters under the same lock as
 * releaseCamera.
 */
package com.telnero.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * 相机预览控件：Surface 创建后打开相机，报告预览尺寸（打不开时为 null），
 * 按间隔把 NV21 预览帧交给监听者，并提供闪光灯和曝光补偿控制。
 */
public class CommonCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface CameraSizeListener {
        /**
         * Receives {width, height} of the preview actually set, or null when the camera could not
         * be opened or started.
         */
        void setCameraSize(int[] cameraSize);
    }

    public interface PreviewFrameListener {
        void setPreviewFrame(byte[] data);
    }

    /**
     * The preview size whose pixel count is closest to 1280 by 720 is chosen.
     */
    private static final int TARGET_AREA = 1280 * 720;

    private final int viewWidth;
    private final int viewHeight;
    private final int frameInterval;
    private final int cameraId;
    private Camera camera;
    private CameraSizeListener sizeListener;
    private PreviewFrameListener frameListener;
    /**
     * Holds the uptime of the last forwarded frame; starting at 0 lets the first frame through.
     */
    private long lastFrameTime;
    /**
     * Holds the last level applied; it starts at 0, so a first request for level 0 changes
     * nothing.
     */
    private int exposureLevel;

    /**
     * @param frameInterval 交给 PreviewFrameListener 的两帧之间的最短间隔（毫秒）
     */
    public CommonCameraView(Context context, int width, int height, int frameInterval, int cameraId) {
        super(context);
        this.viewWidth = width;
        this.viewHeight = height;
        this.frameInterval = frameInterval;
        this.cameraId = cameraId;
        getHolder().addCallback(this);
    }

    public void setOnCameraSizeListener(CameraSizeListener listener) {
        sizeListener = listener;
    }

    public void setOnPreviewFrameListener(PreviewFrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int[] size = null;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size s : params.getSupportedPreviewSizes()) {
                // Ties keep the earlier size. With 1920x1080, 1280x720 and 640x480 offered, the
                // differences are 1152000, 0 and 614400, so 1280x720 wins.
                if (best == null || Math.abs(s.width * s.height - TARGET_AREA) < Math.abs(best.width * best.height - TARGET_AREA)) {
                    best = s;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // A view taller than it is wide rotates the displayed preview by 90 degrees; the
            // preview size and frame data keep the sensor's orientation.
            camera.setDisplayOrientation(viewHeight > viewWidth ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
            Camera.Size used = camera.getParameters().getPreviewSize();
            size = new int[]{used.width, used.height};
        } catch (Exception e) {
            Log.e("CommonCameraView", "相机打开失败", e);
            // Any failure releases whatever was opened and leaves size null, which the listener
            // then receives.
            releaseCamera();
        }
        if (sizeListener != null) {
            sizeListener.setCameraSize(size);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private synchronized void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared first so that no frame arrives during stop and
            // release. camera then becomes null, which the other synchronized methods check.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        long now = SystemClock.uptimeMillis();
        // With an interval of 100, frames at uptimes 1000, 1040, 1090 and 1120 are forwarded only
        // at 1000 and 1120.
        if (frameListener != null && data != null && now - lastFrameTime >= frameInterval) {
            lastFrameTime = now;
            frameListener.setPreviewFrame(data);
        }
    }

    /**
     * @param mode 3 打开闪光灯，2 关闭闪光灯
     * @return 相机未打开、不支持闪光灯或设置失败时为 false
     */
    public synchronized boolean alterFlash(int mode) {
        if (camera == null || (mode != 2 && mode != 3)) {
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            String flash = mode == 3 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = params.getSupportedFlashModes();
            if (modes == null || !modes.contains(flash)) {
                return false;
            }
            params.setFlashMode(flash);
            camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            Log.e("CommonCameraView", "闪光灯设置失败", e);
            return false;
        }
    }

    /**
     * @param level 帧亮度：-1 偏暗（加大曝光），0 正常，1 偏亮（减小曝光）
     */
    public synchronized void setExposureCompensationLevel(int level) {
        if (camera == null || level == exposureLevel) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // Dark frames get half the maximum compensation and bright frames half the minimum. A
            // range of -12 to 12 gives 6 for level -1, -6 for level 1 and 0 for level 0.
            int value = level < 0 ? params.getMaxExposureCompensation() / 2
                    : level > 0 ? params.getMinExposureCompensation() / 2 : 0;
            params.setExposureCompensation(value);
            camera.setParameters(params);
            // The level is stored only after setParameters succeeds, so a level that failed is
            // tried again on the next call.
            exposureLevel = level;
        } catch (RuntimeException e) {
            Log.e("CommonCameraView", "曝光补偿设置失败", e);
        }
    }
}
