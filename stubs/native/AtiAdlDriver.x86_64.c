/*
 * Stand-in for the vendor's native ATI ADL display library (libAtiAdlDriver.x86_64.so, loaded by
 * com.garrolor.dt.comm.ddc.ati.AtiAdlDriver through JNILoader).
 * One adapter is reported whose displays are the simulated DDC buses "ati:0:N" of
 * com.garrolor.stubs.bridge.I2cBridge; the driver counts as available only when there is one.
 */
#include "i2c_bridge.h"

#define DRIVER_HANDLE 0x41444c

static int dither[32];

static jint display_count(JNIEnv *env)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, I2C_BRIDGE, "busCount", "(Ljava/lang/String;)I");
    if (mid == NULL) {
        return 0;
    }
    return (*env)->CallStaticIntMethod(env, cls, mid, (*env)->NewStringUTF(env, "ati:0:"));
}

static int check_handle(JNIEnv *env, jlong handle)
{
    if (handle != DRIVER_HANDLE) {
        stub_throw(env, "ADL driver is not open");
        return 0;
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniIsDriverAvailable(JNIEnv *env, jclass cls)
{
    return display_count(env) > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniOpen(JNIEnv *env, jobject self)
{
    if (display_count(env) <= 0) {
        stub_throw(env, "no ATI adapter found");
        return 0;
    }
    return DRIVER_HANDLE;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniClose(JNIEnv *env, jobject self, jlong handle)
{
    check_handle(env, handle);
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetNumberOfAdapters(JNIEnv *env, jobject self, jlong handle)
{
    return check_handle(env, handle) ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetAdapterInfos(JNIEnv *env, jobject self, jlong handle,
        jintArray osDisplayIndex, jbooleanArray present)
{
    jint index = 0;
    jboolean yes = JNI_TRUE;
    if (!check_handle(env, handle) || (*env)->GetArrayLength(env, osDisplayIndex) < 1) {
        return;
    }
    (*env)->SetIntArrayRegion(env, osDisplayIndex, 0, 1, &index);
    (*env)->SetBooleanArrayRegion(env, present, 0, 1, &yes);
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniIsAdapterActive(JNIEnv *env, jobject self, jlong handle, jint adapter)
{
    return check_handle(env, handle) && adapter == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetNumberOfDetectedDisplays(JNIEnv *env, jobject self, jlong handle, jint adapter)
{
    return check_handle(env, handle) && adapter == 0 ? display_count(env) : 0;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetNumberOfDisplays(JNIEnv *env, jobject self, jlong handle, jint adapter)
{
    return check_handle(env, handle) && adapter == 0 ? display_count(env) : 0;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetDisplayInfos(JNIEnv *env, jobject self, jlong handle, jint adapter,
        jintArray displayIndex, jbooleanArray mapped)
{
    jsize n = (*env)->GetArrayLength(env, displayIndex);
    jsize i;
    if (!check_handle(env, handle)) {
        return;
    }
    for (i = 0; i < n; i++) {
        jint index = i;
        jboolean yes = JNI_TRUE;
        (*env)->SetIntArrayRegion(env, displayIndex, i, 1, &index);
        (*env)->SetBooleanArrayRegion(env, mapped, i, 1, &yes);
    }
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetDisplayRect(JNIEnv *env, jobject self, jlong handle, jint adapter, jint display)
{
    jclass cls;
    jmethodID mid;
    jintArray rect;
    if (!check_handle(env, handle)) {
        return NULL;
    }
    mid = stub_method(env, &cls, I2C_BRIDGE, "busRectangle", "(Ljava/lang/String;)[I");
    if (mid == NULL) {
        return NULL;
    }
    {
        char bus[40];
        snprintf(bus, sizeof(bus), "ati:%d:%d", adapter, display);
        rect = (jintArray) (*env)->CallStaticObjectMethod(env, cls, mid, (*env)->NewStringUTF(env, bus));
    }
    if (rect == NULL && !(*env)->ExceptionCheck(env)) {
        stub_throw(env, "no such display");
    }
    return rect;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniGetDitheringState(JNIEnv *env, jobject self, jlong handle, jint adapter, jint display)
{
    if (!check_handle(env, handle) || display < 0 || display >= 32) {
        return 0;
    }
    return dither[display] == 0 ? 1 : dither[display];
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniSetDitheringState(JNIEnv *env, jobject self, jlong handle, jint adapter,
        jint display, jint state)
{
    if (check_handle(env, handle) && display >= 0 && display < 32) {
        dither[display] = state;
    }
}

/* writeBuffer holds the 8-bit bus address, then the bytes to write; readBuffer is filled after. */
JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_ati_AtiAdlDriver_jniReadWrite(JNIEnv *env, jobject self, jlong handle, jint adapter,
        jint display, jbyteArray writeBuffer, jbyteArray readBuffer)
{
    char bus[40];
    jint id;
    jsize length = (*env)->GetArrayLength(env, writeBuffer);
    jbyte address;
    jbyteArray payload;
    if (!check_handle(env, handle)) {
        return;
    }
    if (length < 1) {
        stub_throw(env, "empty DDC write buffer");
        return;
    }
    snprintf(bus, sizeof(bus), "ati:%d:%d", adapter, display);
    id = i2c_open(env, bus);
    if (id < 0) {
        if (!(*env)->ExceptionCheck(env)) {
            stub_throw(env, "no such display");
        }
        return;
    }
    (*env)->GetByteArrayRegion(env, writeBuffer, 0, 1, &address);
    payload = (*env)->NewByteArray(env, length - 1);
    if (length > 1) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, writeBuffer, NULL);
        (*env)->SetByteArrayRegion(env, payload, 0, length - 1, bytes + 1);
        (*env)->ReleaseByteArrayElements(env, writeBuffer, bytes, JNI_ABORT);
    }
    i2c_transfer(env, id, address, payload, readBuffer);
    if (!(*env)->ExceptionCheck(env)) {
        i2c_close(env, id);
    }
}
