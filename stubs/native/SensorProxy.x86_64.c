/*
 * Stand-in for the native calibration host's sensor: the JNI method of
 * com.garrolor.radics5.proxy.SensorProxy (libSensorProxy.x86_64.so, loaded by that class through
 * JNILoader when no host has registered it). Each measurement is what a sensor on the screen of the
 * first simulated monitor reads, from com.garrolor.stubs.bridge.SensorBridge.measureScreen(), as
 * {cd/m2, x, y}; it is printed as well.
 */
#include "stub_bridge.h"

#define SENSOR_BRIDGE "com/garrolor/stubs/bridge/SensorBridge"

JNIEXPORT jdoubleArray JNICALL Java_com_garrolor_radics5_proxy_SensorProxy_measureNative(JNIEnv *env, jobject self,
        jobject calibrator)
{
    jclass cls;
    jmethodID measure;
    jdoubleArray values;
    jdouble value[3];
    measure = stub_method(env, &cls, SENSOR_BRIDGE, "measureScreen", "()[D");
    if (measure == NULL) {
        return NULL;
    }
    values = (jdoubleArray) (*env)->CallStaticObjectMethod(env, cls, measure);
    if (values == NULL || (*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if ((*env)->GetArrayLength(env, values) >= 3) {
        (*env)->GetDoubleArrayRegion(env, values, 0, 3, value);
        printf("host sensor: %.2f cd/m2, x = %.4f, y = %.4f\n", value[0], value[1], value[2]);
        fflush(stdout);
    }
    return values;
}
