// Stand-in for the licensed VIN OCR engine: it always refuses the licence (see the class comment).
package com.telnero.vin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.minovel.utils.ConstantConfig;

import java.io.File;

/**
 * Stand-in for the licensed VIN OCR engine (com.telnero.vin.VINAPI). No licence can be had here:
 * initialisation always refuses (no licence file: -1, any other file: -2, see
 * ConstantConfig.getErrorInfo) and recognition answers with that refusal, so it never succeeds.
 */
public class VINAPI {

    private static VINAPI vinApi;
    private int initCode = ConstantConfig.ERROR_NOT_INIT;

    public static synchronized VINAPI getVinInstance() {
        if (vinApi == null) {
            vinApi = new VINAPI();
        }
        return vinApi;
    }

    public int initVinKernal(Context context) {
        File[] lics = context.getCacheDir().listFiles();
        boolean hasLicense = false;
        if (lics != null) {
            for (File f : lics) {
                hasLicense |= f.getName().endsWith(".lic");
            }
        }
        initCode = hasLicense ? ConstantConfig.ERROR_INVALID_LICENSE : ConstantConfig.ERROR_NO_LICENSE;
        Log.w("VINAPI", "授权验证未通过：" + ConstantConfig.getErrorInfo(initCode));
        return initCode;
    }

    public int getInitCode() {
        return initCode;
    }

    public void releaseKernal() {
        initCode = ConstantConfig.ERROR_NOT_INIT;
    }

    public String VinGetEndTime() {
        return "";
    }

    public void VinSetRecogParam(int param) {
    }

    public void VinSetROI(int[] borders, int width, int height) {
    }

    public int VinRecognizeNV21Android(byte[] data, int width, int height, char[] result, int resultLen,
                                       int[] lineWarp, int orientation) {
        return initCode;
    }

    public int VinRecognizeBitmapImage(Bitmap bitmap) {
        return initCode;
    }

    public String VinGetResult() {
        return "";
    }

    public void VinGetRecogImgData(int[] data) {
    }
}
