/*
 * Stand-in for the licensed plate OCR engine's native library "AndroidPlate" that
 * com.telnero.plate.PlateAPI loads. No licence can be had here: initialisation always refuses
 * (no licence file: -1, any other file: -2, see PlateInfoConfig.getErrorInfo) and every other
 * call answers "not initialised" (-10, or an empty string).
 */
#include <jni.h>
#include <unistd.h>

#define ERROR_NO_LICENSE -1
#define ERROR_INVALID_LICENSE -2
#define ERROR_NOT_INIT -10

static jint refuse(JNIEnv *env, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    int found = p != NULL && access(p, R_OK) == 0;
    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    return found ? ERROR_INVALID_LICENSE : ERROR_NO_LICENSE;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_ETInitPlateKernal(JNIEnv *env, jobject thiz,
        jstring libPath, jstring licPath, jstring licName, jint nThread, jint nVersion, jobject tm, jobject ctx) {
    return refuse(env, licPath);
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_ETInitPlateKernalTF(JNIEnv *env, jobject thiz,
        jstring libPath, jstring licRoot) {
    return refuse(env, licRoot);
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_ETSetPlateROI(JNIEnv *env, jobject thiz,
        jintArray rois, jint num, jint width) {
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetRecogResult(JNIEnv *env, jobject thiz, jint id) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_SetFramePlateRecog(JNIEnv *env, jobject thiz, jint q) {
    return ERROR_NOT_INIT;
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_SetMotorPlateRecog(JNIEnv *env, jobject thiz, jint q) {
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizePlateNV21(JNIEnv *env, jobject thiz,
        jbyteArray yuv, jint w, jint h, jint type, jcharArray plate, jint len, jintArray ret) {
    return ERROR_NOT_INIT;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizePlateNV21Deep(JNIEnv *env, jobject thiz,
        jbyteArray yuv, jint w, jint h, jint type, jcharArray plate, jint len, jintArray ret) {
    return ERROR_NOT_INIT;
}

JNIEXPORT void JNICALL Java_com_telnero_plate_PlateAPI_ETUnInitPlateKernal(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetVersionInfo(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetLicVersion(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicType(JNIEnv *env, jobject thiz) {
    return ERROR_NOT_INIT;
}

JNIEXPORT jstring JNICALL Java_com_telnero_plate_PlateAPI_GetEndTime(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_RecognizeImageFile(JNIEnv *env, jobject thiz, jstring path) {
    return ERROR_NOT_INIT;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_SavePlateImg(JNIEnv *env, jobject thiz, jstring path, jint flag) {
    return ERROR_NOT_INIT;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicProductCount(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetLicProduct(JNIEnv *env, jobject thiz, jint index) {
    return ERROR_NOT_INIT;
}

JNIEXPORT jint JNICALL Java_com_telnero_plate_PlateAPI_GetPlatForm(JNIEnv *env, jobject thiz) {
    return ERROR_NOT_INIT;
}
