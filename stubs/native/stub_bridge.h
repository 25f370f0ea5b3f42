/*
 * Shared helpers for the native stand-ins in this folder (included, not built on its own).
 * The stand-ins hand the calls for simulated devices on to the Java classes in
 * stubs/java/com/garrolor/stubs/bridge; these helpers find those classes and throw the
 * project's ResourceException.
 */
#ifndef STUB_BRIDGE_H
#define STUB_BRIDGE_H

#include <jni.h>
#include <dlfcn.h>
#include <string.h>
#include <stdio.h>

#define RESOURCE_EXCEPTION "com/garrolor/dt/commons/resourceman/ResourceException"

static void stub_throw(JNIEnv *env, const char *message)
{
    jclass cls;
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    cls = (*env)->FindClass(env, RESOURCE_EXCEPTION);
    if (cls == NULL) {
        return;
    }
    (*env)->ThrowNew(env, cls, message);
}

/* Finds a static method of a bridge class; on failure a Java exception is pending. */
static jmethodID stub_method(JNIEnv *env, jclass *cls, const char *className, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, className);
    if (*cls == NULL) {
        return NULL;
    }
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

/* The JNIEnv of the calling thread, for libraries that are called through JNA. */
static JNIEnv *stub_env(void)
{
    typedef jint (*GetVMs)(JavaVM **, jsize, jsize *);
    static GetVMs getVMs;
    JavaVM *vm = NULL;
    jsize count = 0;
    JNIEnv *env = NULL;
    if (getVMs == NULL) {
        getVMs = (GetVMs) dlsym(RTLD_DEFAULT, "JNI_GetCreatedJavaVMs");
        if (getVMs == NULL) {
            void *jvm = dlopen("libjvm.so", RTLD_NOW | RTLD_NOLOAD);
            if (jvm != NULL) {
                getVMs = (GetVMs) dlsym(jvm, "JNI_GetCreatedJavaVMs");
            }
        }
        if (getVMs == NULL) {
            return NULL;
        }
    }
    if (getVMs(&vm, 1, &count) != JNI_OK || count < 1) {
        return NULL;
    }
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
            return NULL;
        }
    }
    return env;
}

/* Clears (and prints) a pending Java exception after a call made for a JNA caller. */
static int stub_failed(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

#endif
