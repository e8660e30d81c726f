/*
 * Static front end for plate OCR. initPlateKernal copies the model and dictionary assets through
 * PlateStreamUtil and initialises the shared PlateAPI with licenseName plus ".lic". It then logs
 * version or error details and records success in isInit. getPlateVersion queries native code only
 * while isInit is true, and releasePlateKernal clears both the kernel and that flag.
 */
package com.telnero.plate;

import android.content.Context;
import android.util.Log;

import com.minovel.utils.PlateInfoConfig;
import com.minovel.utils.PlateStreamUtil;

public class PlateOcrApi {

    private static boolean isInit;

    public static int initPlateKernal(Context mContext, String licenseName) {
        // The model assets are copied on every call, even when PlateAPI is already initialised and
        // returns 0 at once.
        PlateStreamUtil.initLicenseFile(mContext, "plate_line.bin");
        PlateStreamUtil.initLicenseFile(mContext, "plate_line.param");
        PlateStreamUtil.initLicenseFile(mContext, "plate_color.bin");
        PlateStreamUtil.initLicenseFile(mContext, "plate_color.param");
        PlateStreamUtil.initLicenseFile(mContext, "plate_recog.bin");
        PlateStreamUtil.initLicenseFile(mContext, "plate_recog.param");
        PlateStreamUtil.initLicenseFile(mContext, "plate_encode.dic");
        PlateAPI plateAPI = PlateAPI.getPlateInstance();
        int nNet = plateAPI.initPlateKernal(mContext, licenseName+".lic", 3);
        isInit = nNet == 0;
        Log.d("初始化返回码:", nNet + "");
        if (nNet == 0) {
            String strVersion = plateAPI.GetVersionInfo();
            Log.e("PlateOcrApi","EndTime:"+plateAPI.GetEndTime());
            Log.w("Plate-OCR版本号:", strVersion + "." + PlateAPI.getPlateInstance().VERSION_CODE);
        } else {
            Log.e("PlateOcrApi",
                    "授权激活失败，ErrorCode:" + nNet + "\r\n" + "错误信息：" + PlateInfoConfig.getErrorInfo(nNet));
        }
        return nNet;
    }

    public static void releasePlateKernal() {
        PlateAPI plateAPI = PlateAPI.getPlateInstance();
        plateAPI.releaseKernal();
        isInit = false;
    }

    public static String getPlateVersion() {
        if (!isInit) {
            // An empty string is returned before a successful init instead of calling native code.
            return "";
        }
        PlateAPI plateAPI = PlateAPI.getPlateInstance();

        String strVersion = plateAPI.GetVersionInfo();
        Log.w("Plate-OCR版本号:", strVersion + "." + PlateAPI.getPlateInstance().VERSION_CODE);
        return strVersion + "." + PlateAPI.getPlateInstance().VERSION_CODE;
    }

}
