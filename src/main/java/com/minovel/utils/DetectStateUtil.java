/*
 * Classifies how bright a camera frame is from the luminance bytes at the start of an NV21 buffer.
 */
package com.minovel.utils;

public class DetectStateUtil {

    private static final int DARK = 60;
    private static final int BRIGHT = 190;

    /**
     * 按 NV21 帧亮度平面的平均亮度判断曝光：-1 偏暗，0 正常，1 偏亮。
     */
    public int detectExposureLight(byte[] nv21, int width, int height) {
        int size = Math.min(width * height, nv21 == null ? 0 : nv21.length);
        if (size <= 0) {
            return 0;
        }
        long sum = 0;
        int count = 0;
        // Every eighth luma byte is sampled as 0 to 255, so a 640 by 480 frame gives 38400
        // samples. A mean of 59 returns -1 and a mean of 191 returns 1.
        for (int i = 0; i < size; i += 8) {
            sum += nv21[i] & 0xFF;
            count++;
        }
        long mean = sum / count;
        if (mean < DARK) {
            return -1;
        }
        return mean > BRIGHT ? 1 : 0;
    }
}
