/*
 * Stand-in for the native calibration host's colour patches: the JNI method of
 * com.garrolor.radics5.proxy.ColorPatchProxy (libColorPatchProxy.x86_64.so, loaded by that class
 * through JNILoader when no host has registered it). Prints each patch and shows it over the whole
 * screen through com.garrolor.stubs.host.PatchWindow.
 */
#include "stub_bridge.h"

#define PATCH_WINDOW "com/garrolor/stubs/host/PatchWindow"

JNIEXPORT void JNICALL Java_com_garrolor_radics5_proxy_ColorPatchProxy_showNative(JNIEnv *env, jobject self,
        jint r, jint g, jint b, jobject calibrator)
{
    jclass cls;
    jmethodID show;
    printf("host colour patch: red %d green %d blue %d\n", (int) r, (int) g, (int) b);
    fflush(stdout);
    show = stub_method(env, &cls, PATCH_WINDOW, "show", "(III)V");
    if (show == NULL) {
        return;
    }
    (*env)->CallStaticVoidMethod(env, cls, show, r, g, b);
}
