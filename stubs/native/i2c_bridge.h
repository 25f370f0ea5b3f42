/*
 * Shared part of the DDC stand-ins (included, not built on its own): hands an I2C transfer on
 * a simulated bus to com.garrolor.stubs.bridge.I2cBridge.
 */
#ifndef I2C_BRIDGE_H
#define I2C_BRIDGE_H

#include "stub_bridge.h"

#define I2C_BRIDGE "com/garrolor/stubs/bridge/I2cBridge"

/* Opens the simulated bus of that name; -1 if there is none (a Java exception may be pending). */
static jint i2c_open(JNIEnv *env, const char *bus)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, I2C_BRIDGE, "open", "(Ljava/lang/String;)I");
    jstring name;
    if (mid == NULL) {
        return -1;
    }
    name = (*env)->NewStringUTF(env, bus);
    return (*env)->CallStaticIntMethod(env, cls, mid, name);
}

/* Opens the simulated bus "mdm:PORT" of an MDM board's DDC port. */
static jint i2c_open_mdm(JNIEnv *env, jstring port)
{
    const char *name = (*env)->GetStringUTFChars(env, port, NULL);
    char bus[100];
    snprintf(bus, sizeof(bus), "mdm:%s", name);
    (*env)->ReleaseStringUTFChars(env, port, name);
    return i2c_open(env, bus);
}

static void i2c_close(JNIEnv *env, jint id)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, I2C_BRIDGE, "close", "(I)V");
    if (mid != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, mid, id);
    }
}

/* One transfer: write the bytes (may be NULL) to the 8-bit address, then read into read (may be NULL). */
static int i2c_transfer(JNIEnv *env, jint id, jint address, jbyteArray write, jbyteArray read)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, I2C_BRIDGE, "transfer", "(II[B[B)Z");
    if (mid == NULL) {
        return 0;
    }
    if (!(*env)->CallStaticBooleanMethod(env, cls, mid, id, address & 0xff, write, read)) {
        if (!(*env)->ExceptionCheck(env)) {
            char message[100];
            snprintf(message, sizeof(message), "no acknowledge from I2C address 0x%02x", address & 0xff);
            stub_throw(env, message);
        }
        return 0;
    }
    return 1;
}

#endif
