/*
 * Stand-in for the native calibration host's progress display: the JNI method of
 * com.garrolor.radics5.proxy.ProgressProxy (libProgressProxy.x86_64.so, loaded by that class
 * through JNILoader when no host has registered it). Prints each progress value it is given.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_garrolor_radics5_proxy_ProgressProxy_progressNative(JNIEnv *env, jobject self,
        jint value, jobject object)
{
    printf("host progress: %d %%\n", (int) value);
    fflush(stdout);
}
