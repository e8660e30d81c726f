/*
 * Wraps the AndroidPlate native library behind one shared instance. getPlateInstance lazily
 * creates that singleton. initPlateKernal prepares the licence source and calls one of two native
 * init routines, storing the result in nRet and a static ready flag so later calls return at once.
 * releaseKernal tears the native side down and drops the singleton. The remaining native entry
 * points are resolved from the library loaded in the static block.
 */
package com.telnero.plate;

import android.content.Context;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import com.minovel.utils.PlateInfoConfig;
import com.minovel.utils.PlateMessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlateAPI {

    public String VERSION_CODE = "20230419";
    private static PlateAPI plateAPI = null;
    /**
     * Result of the last native init attempt; getPlateInitCode reports it, and it stays at -10
     * until an init actually reaches native code.
     */
    private int nRet = -10;
    /**
     * Static, so it is shared by every instance. It is set only when a native init returns 0 and
     * cleared by releaseKernal, which lets repeated init calls return 0 without touching native
     * code.
     */
    private static boolean isInitKernal = false;

    public PlateAPI() {

    }

    /**
     * The null check and creation run under the class lock, so two threads cannot each build an
     * instance. After releaseKernal nulls the field, the next call builds a fresh one.
     */
    public static PlateAPI getPlateInstance() {

        synchronized (PlateAPI.class) {

            if (plateAPI == null) {

                plateAPI = new PlateAPI();
            }
        }
        return plateAPI;
    }

    /**
     * 初始化函数
     *
     * @param pContext
     * @param strLicPath
     * @param nVersion
     * @return
     */
    public int initPlateKernal(Context pContext, String strLicPath, int nVersion) {

        // Runs on every call, before the init guard, so image-path setup and optional logging
        // happen even when the kernel is already up.
        PlateInfoConfig.saveImagePath(pContext);
        if (PlateInfoConfig.isLogMessage) {

            PlateMessageUtil.logSDKMassage(pContext, nVersion, strLicPath, VERSION_CODE);
        }

        // Native init runs only once after class load or release. If the singleton has been
        // released (plateAPI is null), both branches are skipped and the previous nRet is returned
        // unchanged.
        if ((!isInitKernal) && (plateAPI != null)) {

            // PlateInfoConfig.isTFCardAult picks the licence source. When it is false, the licence
            // is copied from assets into the cache directory. When it is true, the TF variant gets
            // a removable-storage path instead.
            if (!PlateInfoConfig.isTFCardAult) {

                initLicenseFile(pContext, strLicPath);
                String pStrLibPath = pContext.getCacheDir().toString();
                File fileDir = new File(pContext.getCacheDir(), strLicPath);
                String strLicFilePath = fileDir.getAbsoluteFile().toString();
                TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
                // The part before the first dot becomes the licence name, e.g. "abc.lic" gives
                // "abc"; a name without a dot is passed whole.
                String[] paths = strLicPath.split("\\.");
                nRet = plateAPI.ETInitPlateKernal(pStrLibPath, strLicFilePath, paths[0], 6,
                        nVersion, tm, pContext);
            } else {

                String pStrSavePath = getStoragePath(pContext);
                String pStrLibPath = pContext.getCacheDir().toString();
                nRet = plateAPI.ETInitPlateKernalTF(pStrLibPath, pStrSavePath);
            }

            // Only 0 marks the kernel ready; any other code leaves the flag false so the next call
            // retries native init.
            if (nRet == 0) {

                isInitKernal = true;
            }

        } else if ((isInitKernal) && (plateAPI != null)) {

            return 0;
        }
        return nRet;
    }

    public int getPlateInitCode(){
        return nRet;
    }

    public void releaseKernal() {

        // Native release happens first, then the instance and flag are cleared, so a later
        // getPlateInstance and initPlateKernal start over.
        if (plateAPI != null) {

            plateAPI.ETUnInitPlateKernal();
            plateAPI = null;
            isInitKernal = false;
        }
    }


    /**
     * Copies the same-named asset into the cache directory, deleting any old copy first. Failures
     * are only printed, so the native init then sees whatever is left at that path.
     */
    private void initLicenseFile(Context pContext, String strFileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        File file = new File(pContext.getCacheDir(), strFileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            // 在assets文件夹下打开同名文件
            is = pContext.getAssets().open(strFileName);

            // 生成文件
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            int byteCount = 0;
            // 循环读取
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (is != null && fos != null) {

                try {

                    fos.flush();
                    fos.close();
                    is.close();

                } catch (IOException e) {

                    e.fillInStackTrace();
                }
            }

        }
    }

    /**
     * Uses reflection on getVolumeList and StorageVolume to return the path of the first removable
     * volume. A reflection failure, a null list or no removable volume all yield the same fixed
     * fallback string.
     */
    private String getStoragePath(Context pContext) {
        StorageManager mStorageManager = (StorageManager) pContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            if (result == null) {
                return "未发现SD卡";
            }
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    return path;
                }
                // With a single non-removable volume the scan stops at once; with several, it
                // keeps looking for a removable one.
                if (length == 1) {
                    return "未发现SD卡";
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return "未发现SD卡";
    }

    static {

        System.loadLibrary("AndroidPlate");
    }

    private native int ETInitPlateKernal(String strLibPath, String strLicPath, String
            strLicName, int nThreadReg, int nVersion, TelephonyManager tm, Context pAndroidCtx);

    private native int ETInitPlateKernalTF(String strLibPath, String strLicRoot);

    public native void ETSetPlateROI(int[] pROIs, int nROINum, int nImgWidth);

    public native String GetRecogResult(int nPlateID);

    public native int SetFramePlateRecog(int nQuality);

    public native void SetMotorPlateRecog(int nQuality);

    public native int RecognizePlateNV21(byte[] pYUV, int nWidth, int nHeight, int ImgType, char[] pPlate, int nPlateLen, int[] nRet);

    public native int RecognizePlateNV21Deep(byte[] pYUV, int nWidth, int nHeight, int ImgType, char[] pPlate, int nPlateLen, int[] nRet);

    private native void ETUnInitPlateKernal();

    public native String GetVersionInfo();

    public native String GetLicVersion();

    public native int GetLicType();

    public native String GetEndTime();

    public native int RecognizeImageFile(String filePath);

    public native int SavePlateImg(String pstrPath, int nSaveFlag);

    public native int GetLicProductCount();

    public native int GetLicProduct(int nIndex);

    public native int GetPlatForm();
}
