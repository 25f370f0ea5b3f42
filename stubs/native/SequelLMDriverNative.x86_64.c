/*
 * Stand-in for the vendor's Sequel luminance meter driver library (SipCal, loaded as
 * libSequelLMDriverNative.x86_64.so by com.garrolor.dt.mdev.sequel.driver.jni.SequelLMDriverNative
 * through JNILoader). Each call is handed on, with the same arguments, to the simulated ALSM of
 * com.garrolor.stubs.bridge.SequelBridge.
 */
#include "stub_bridge.h"

#define BRIDGE "com/garrolor/stubs/bridge/SequelBridge"
#define NATIVE(name) Java_com_garrolor_dt_mdev_sequel_driver_jni_SequelLMDriverNative_##name

static jmethodID bridge(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    return stub_method(env, cls, BRIDGE, name, sig);
}

#define FORWARD_INT(jname, sig, ...) \
    jclass cls; \
    jmethodID mid = bridge(env, &cls, jname, sig); \
    return mid == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, ##__VA_ARGS__)

JNIEXPORT jint JNICALL NATIVE(jniAutoMeasureYxy)(JNIEnv *env, jclass c, jdoubleArray yxy)
{
    FORWARD_INT("autoMeasureYxy", "([D)I", yxy);
}

JNIEXPORT jint JNICALL NATIVE(jniClose)(JNIEnv *env, jclass c)
{
    FORWARD_INT("close", "()I");
}

JNIEXPORT jint JNICALL NATIVE(jniGetCalibrationDate)(JNIEnv *env, jclass c, jobjectArray date)
{
    FORWARD_INT("getCalibrationDate", "([Ljava/lang/String;)I", date);
}

JNIEXPORT jint JNICALL NATIVE(jniGetCalibrationDateMs)(JNIEnv *env, jclass c, jlongArray date)
{
    FORWARD_INT("getCalibrationDateMs", "([J)I", date);
}

JNIEXPORT jint JNICALL NATIVE(jniGetCalibratorType)(JNIEnv *env, jclass c, jintArray type)
{
    FORWARD_INT("getCalibratorType", "([I)I", type);
}

JNIEXPORT jint JNICALL NATIVE(jniGetCurrentCalibration)(JNIEnv *env, jclass c, jintArray number)
{
    FORWARD_INT("getCurrentCalibration", "([I)I", number);
}

JNIEXPORT jint JNICALL NATIVE(jniGetIntegrationTime)(JNIEnv *env, jclass c, jdoubleArray seconds)
{
    FORWARD_INT("getIntegrationTime", "([D)I", seconds);
}

JNIEXPORT jint JNICALL NATIVE(jniGetSequelCalibrationData)(JNIEnv *env, jclass c, jint number, jbooleanArray valid,
        jdoubleArray matrix, jcharArray serial, jlongArray date)
{
    FORWARD_INT("getSequelCalibrationData", "(I[Z[D[C[J)I", number, valid, matrix, serial, date);
}

JNIEXPORT jint JNICALL NATIVE(jniGetSerialNumber)(JNIEnv *env, jclass c, jlongArray serial)
{
    FORWARD_INT("getSerialNumber", "([J)I", serial);
}

JNIEXPORT jint JNICALL NATIVE(jniOpen)(JNIEnv *env, jclass c, jstring port)
{
    FORWARD_INT("open", "(Ljava/lang/String;)I", port);
}

JNIEXPORT jint JNICALL NATIVE(jniSelectCalibration)(JNIEnv *env, jclass c, jint number)
{
    FORWARD_INT("selectCalibration", "(I)I", number);
}

JNIEXPORT jint JNICALL NATIVE(jniSetIntegrationTime)(JNIEnv *env, jclass c, jdouble seconds)
{
    FORWARD_INT("setIntegrationTime", "(D)I", seconds);
}

JNIEXPORT jint JNICALL NATIVE(jniSetZeroCalibration)(JNIEnv *env, jclass c)
{
    FORWARD_INT("setZeroCalibration", "()I");
}
