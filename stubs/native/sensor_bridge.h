/*
 * Shared part of the sensor library stand-ins (included, not built on its own): they are called
 * through JNA from a Java thread and hand every call on to the simulated sensors of
 * com.garrolor.stubs.bridge.SensorBridge.
 */
#ifndef SENSOR_BRIDGE_H
#define SENSOR_BRIDGE_H

#include "stub_bridge.h"
#include <stdlib.h>

#define SENSOR_BRIDGE "com/garrolor/stubs/bridge/SensorBridge"
#define SENSOR_ERROR ((int) 0x80000001)

static JNIEnv *sensor_env(jclass *cls)
{
    JNIEnv *env = stub_env();
    if (env == NULL) {
        return NULL;
    }
    *cls = (*env)->FindClass(env, SENSOR_BRIDGE);
    if (*cls == NULL) {
        stub_failed(env);
        return NULL;
    }
    return env;
}

static jlong sensor_call_long(const char *name, const char *sig, jlong a, jlong b, int *ok)
{
    jclass cls;
    JNIEnv *env = sensor_env(&cls);
    jmethodID mid;
    jlong result = 0;
    *ok = 0;
    if (env == NULL) {
        return 0;
    }
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL) {
        stub_failed(env);
        return 0;
    }
    /* signatures used: (I)J (J)I (J)J (J)Z (I)I (II)I and ()I; arguments are widened as the signature asks */
    if (strcmp(sig, "(I)J") == 0) {
        result = (*env)->CallStaticLongMethod(env, cls, mid, (jint) a);
    } else if (strcmp(sig, "(J)I") == 0) {
        result = (*env)->CallStaticIntMethod(env, cls, mid, a);
    } else if (strcmp(sig, "(J)J") == 0) {
        result = (*env)->CallStaticLongMethod(env, cls, mid, a);
    } else if (strcmp(sig, "(J)Z") == 0) {
        result = (*env)->CallStaticBooleanMethod(env, cls, mid, a);
    } else if (strcmp(sig, "(I)I") == 0) {
        result = (*env)->CallStaticIntMethod(env, cls, mid, (jint) a);
    } else if (strcmp(sig, "(II)I") == 0) {
        result = (*env)->CallStaticIntMethod(env, cls, mid, (jint) a, (jint) b);
    } else if (strcmp(sig, "()I") == 0) {
        result = (*env)->CallStaticIntMethod(env, cls, mid);
    }
    if (!stub_failed(env)) {
        *ok = 1;
    }
    return result;
}

/* Closes the sensor of *deviceHandle and clears the handle once it is closed. */
static int sensor_close(long *deviceHandle)
{
    int ok;
    int result = (int) sensor_call_long("close", "(J)I", deviceHandle[0], 0, &ok);
    if (ok && result == 0) {
        deviceHandle[0] = 0;
    }
    return ok ? result : SENSOR_ERROR;
}

/* Calls a (J)Ljava/lang/String; method; the text is kept in a small ring of buffers. */
static const char *sensor_call_string(const char *name, jlong handle)
{
    static char ring[8][128];
    static int next;
    jclass cls;
    JNIEnv *env = sensor_env(&cls);
    jmethodID mid;
    jstring text;
    char *buffer;
    const char *chars;
    if (env == NULL) {
        return NULL;
    }
    mid = (*env)->GetStaticMethodID(env, cls, name, "(J)Ljava/lang/String;");
    if (mid == NULL) {
        stub_failed(env);
        return NULL;
    }
    text = (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, handle);
    if (stub_failed(env) || text == NULL) {
        return NULL;
    }
    buffer = ring[next];
    next = (next + 1) % 8;
    chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncpy(buffer, chars, 127);
    buffer[127] = 0;
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    return buffer;
}

/* Calls a method taking (long or int, double[]) and returning int, copying count doubles out. */
static int sensor_call_doubles(const char *name, const char *sig, jlong handle, double *out, int count)
{
    jclass cls;
    JNIEnv *env = sensor_env(&cls);
    jmethodID mid;
    jdoubleArray values;
    jint result;
    if (env == NULL) {
        return SENSOR_ERROR;
    }
    mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (mid == NULL) {
        stub_failed(env);
        return SENSOR_ERROR;
    }
    values = (*env)->NewDoubleArray(env, count);
    if (sig[1] == 'I') {
        result = (*env)->CallStaticIntMethod(env, cls, mid, (jint) handle, values);
    } else {
        result = (*env)->CallStaticIntMethod(env, cls, mid, handle, values);
    }
    if (stub_failed(env)) {
        return SENSOR_ERROR;
    }
    if (result == 0 && out != NULL) {
        (*env)->GetDoubleArrayRegion(env, values, 0, count, out);
    }
    (*env)->DeleteLocalRef(env, values);
    return result;
}

#endif
