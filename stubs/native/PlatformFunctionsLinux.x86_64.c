/*
 * Stand-in for the vendor's native X11 platform library (libPlatformFunctionsLinux.x86_64.so,
 * loaded by com.garrolor.dt.commons.environment.PlatformFunctionsLinux through JNILoader).
 * Every call is done for real on the X server named by $DISPLAY, through Debian's libX11,
 * libXext (DPMS), libXxf86vm, libXrandr and libXinerama, which are opened at run time.
 * The EDID of a display is its RandR output's "EDID" property; with the stand-ins switched on
 * (com.garrolor.stubs.Simulation) a simulated monitor's EDID stands for that of display 0.
 */
// LDFLAGS: -ldl
#include "stub_bridge.h"
#include <stdlib.h>

typedef struct _XDisplay Display;
typedef unsigned long XID;
typedef XID Window;
typedef unsigned long Atom;

typedef struct {
    unsigned short hdisplay, hsyncstart, hsyncend, htotal, hskew;
    unsigned short vdisplay, vsyncstart, vsyncend, vtotal;
    unsigned int flags;
    int privsize;
    int *c_private;
} ModeLine;

typedef struct {
    unsigned int dotclock;
    unsigned short hdisplay, hsyncstart, hsyncend, htotal, hskew;
    unsigned short vdisplay, vsyncstart, vsyncend, vtotal;
    unsigned int flags;
    int privsize;
    int *c_private;
} ModeInfo;

typedef struct { int width, height, mwidth, mheight; } ScreenSize;
typedef struct { int screen_number; short x_org, y_org, width, height; } XineramaScreen;
typedef struct { Atom name; int primary, automatic, noutput, x, y, width, height, mwidth, mheight; XID *outputs; } RRMonitor;

static void *lib(const char *name)
{
    return dlopen(name, RTLD_NOW | RTLD_GLOBAL);
}

static void *sym(const char *library, const char *name)
{
    void *handle = lib(library);
    return handle == NULL ? NULL : dlsym(handle, name);
}

#define X11 "libX11.so.6"
#define XEXT "libXext.so.6"
#define XVM "libXxf86vm.so.1"
#define XRR "libXrandr.so.2"
#define XIN "libXinerama.so.1"

static Display *display(JNIEnv *env)
{
    static Display *dpy;
    Display *(*open)(const char *);
    if (dpy != NULL) {
        return dpy;
    }
    open = (Display *(*)(const char *)) sym(X11, "XOpenDisplay");
    if (open != NULL) {
        dpy = open(NULL);
    }
    if (dpy == NULL) {
        stub_throw(env, "cannot open the X display");
    }
    return dpy;
}

static void flush(Display *dpy)
{
    int (*f)(Display *) = (int (*)(Display *)) sym(X11, "XSync");
    if (f != NULL) {
        f(dpy);
    }
}

static Window root(Display *dpy, int screen)
{
    Window (*f)(Display *, int) = (Window (*)(Display *, int)) sym(X11, "XRootWindow");
    return f == NULL ? 0 : f(dpy, screen);
}

static void *need(JNIEnv *env, const char *library, const char *name)
{
    void *f = sym(library, name);
    if (f == NULL) {
        char message[200];
        snprintf(message, sizeof(message), "%s is not available (%s)", name, library);
        stub_throw(env, message);
    }
    return f;
}

static jintArray ints(JNIEnv *env, const jint *values, int count)
{
    jintArray array = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, array, 0, count, values);
    return array;
}

#define FN(type, var, library, name) __typeof__(type) var = (type) need(env, library, name); if (var == NULL) return

JNIEXPORT jint JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetColorDepth(JNIEnv *env, jobject self, jint d, jint screen)
{
    Display *dpy = display(env);
    FN(int (*)(Display *, int), depth, X11, "XDefaultDepth") 0;
    if (dpy == NULL) {
        return 0;
    }
    return depth(dpy, screen);
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetDpmsInfo(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    unsigned short level = 0;
    unsigned char state = 0;
    jint values[2] = { 0, 0 };
    int (*capable)(Display *) = (int (*)(Display *)) sym(XEXT, "DPMSCapable");
    int (*info)(Display *, unsigned short *, unsigned char *) = (int (*)(Display *, unsigned short *, unsigned char *)) sym(XEXT, "DPMSInfo");
    if (dpy == NULL) {
        return NULL;
    }
    if (capable != NULL && info != NULL && capable(dpy) && info(dpy, &level, &state)) {
        values[0] = level;
        values[1] = state;
    }
    return ints(env, values, 2);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniSetDpmsEnable(JNIEnv *env, jobject self, jint d, jboolean enable)
{
    Display *dpy = display(env);
    int (*capable)(Display *) = (int (*)(Display *)) sym(XEXT, "DPMSCapable");
    int (*f)(Display *) = (int (*)(Display *)) sym(XEXT, enable ? "DPMSEnable" : "DPMSDisable");
    if (dpy == NULL || capable == NULL || f == NULL || !capable(dpy)) {
        return;
    }
    f(dpy);
    flush(dpy);
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetScreenSaver(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    int timeout = 0, interval = 0, blanking = 2, exposures = 2;
    jint values[4];
    FN(int (*)(Display *, int *, int *, int *, int *), get, X11, "XGetScreenSaver") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    get(dpy, &timeout, &interval, &blanking, &exposures);
    values[0] = timeout;
    values[1] = interval;
    values[2] = blanking;
    values[3] = exposures;
    return ints(env, values, 4);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniSetScreenSaver(JNIEnv *env, jobject self, jint d,
        jint timeout, jint interval, jint blanking, jint exposures)
{
    Display *dpy = display(env);
    FN(int (*)(Display *, int, int, int, int), set, X11, "XSetScreenSaver");
    if (dpy == NULL) {
        return;
    }
    set(dpy, timeout, interval, blanking, exposures);
    flush(dpy);
}

static Atom atom(Display *dpy, const char *name)
{
    Atom (*f)(Display *, const char *, int) = (Atom (*)(Display *, const char *, int)) sym(X11, "XInternAtom");
    return f == NULL ? 0 : f(dpy, name, 0);
}

/* xautolock keeps its process id in the XAUTOLOCK_SEMAPHORE_PID property of the root window */
JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetXAutolock(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    jint values[1] = { 0 };
    Atom type;
    int format;
    unsigned long items, after;
    unsigned char *data = NULL;
    int (*get)(Display *, Window, Atom, long, long, int, Atom, Atom *, int *, unsigned long *, unsigned long *, unsigned char **);
    int (*release)(void *) = (int (*)(void *)) sym(X11, "XFree");
    if (dpy == NULL) {
        return NULL;
    }
    get = (int (*)(Display *, Window, Atom, long, long, int, Atom, Atom *, int *, unsigned long *, unsigned long *, unsigned char **))
            sym(X11, "XGetWindowProperty");
    if (get != NULL && get(dpy, root(dpy, 0), atom(dpy, "XAUTOLOCK_SEMAPHORE_PID"), 0, 2, 0, 0 /* AnyPropertyType */,
            &type, &format, &items, &after, &data) == 0 && data != NULL) {
        if (items > 0 && format == 32) {
            values[0] = (jint) *(long *) data;
        }
        release(data);
    }
    return ints(env, values, 1);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniSendXAutolock(JNIEnv *env, jobject self, jint d, jint pid, jint message)
{
    Display *dpy = display(env);
    long value = message;
    int (*change)(Display *, Window, Atom, Atom, int, int, const unsigned char *, int);
    if (dpy == NULL || pid <= 0) {
        return;
    }
    change = (int (*)(Display *, Window, Atom, Atom, int, int, const unsigned char *, int)) sym(X11, "XChangeProperty");
    if (change != NULL) {
        change(dpy, root(dpy, 0), atom(dpy, "XAUTOLOCK_MESSAGE"), 19 /* XA_INTEGER */, 32, 0 /* PropModeReplace */,
                (const unsigned char *) &value, 1);
        flush(dpy);
    }
}

static int vidmode(Display *dpy)
{
    int event, error;
    int (*query)(Display *, int *, int *) = (int (*)(Display *, int *, int *)) sym(XVM, "XF86VidModeQueryExtension");
    return query != NULL && query(dpy, &event, &error);
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniIsXF86VidModeSupported(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    return dpy != NULL && vidmode(dpy) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetGammaTableCapacity(JNIEnv *env, jobject self, jint d, jint screen)
{
    Display *dpy = display(env);
    int size = 0;
    FN(int (*)(Display *, int, int *), get, XVM, "XF86VidModeGetGammaRampSize") 0;
    if (dpy == NULL) {
        return 0;
    }
    if (!get(dpy, screen, &size)) {
        stub_throw(env, "XF86VidModeGetGammaRampSize failed");
    }
    return size;
}

static void gamma_table(JNIEnv *env, jint screen, jint size, jshortArray red, jshortArray green, jshortArray blue, int set)
{
    Display *dpy = display(env);
    unsigned short *r, *g, *b;
    int ok;
    FN(int (*)(Display *, int, int, unsigned short *, unsigned short *, unsigned short *), f, XVM,
            set ? "XF86VidModeSetGammaRamp" : "XF86VidModeGetGammaRamp");
    if (dpy == NULL) {
        return;
    }
    r = (unsigned short *) (*env)->GetShortArrayElements(env, red, NULL);
    g = (unsigned short *) (*env)->GetShortArrayElements(env, green, NULL);
    b = (unsigned short *) (*env)->GetShortArrayElements(env, blue, NULL);
    ok = f(dpy, screen, size, r, g, b);
    if (set) {
        flush(dpy);
    }
    (*env)->ReleaseShortArrayElements(env, red, (jshort *) r, set ? JNI_ABORT : 0);
    (*env)->ReleaseShortArrayElements(env, green, (jshort *) g, set ? JNI_ABORT : 0);
    (*env)->ReleaseShortArrayElements(env, blue, (jshort *) b, set ? JNI_ABORT : 0);
    if (!ok) {
        stub_throw(env, set ? "XF86VidModeSetGammaRamp failed" : "XF86VidModeGetGammaRamp failed");
    }
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetGammaTable(JNIEnv *env, jobject self, jint d, jint screen,
        jint size, jshortArray red, jshortArray green, jshortArray blue)
{
    gamma_table(env, screen, size, red, green, blue, 0);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniSetGammaTable(JNIEnv *env, jobject self, jint d, jint screen,
        jint size, jshortArray red, jshortArray green, jshortArray blue)
{
    gamma_table(env, screen, size, red, green, blue, 1);
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetViewPort(JNIEnv *env, jobject self, jint d, jint screen)
{
    Display *dpy = display(env);
    int x = 0, y = 0;
    jint values[2];
    FN(int (*)(Display *, int, int *, int *), get, XVM, "XF86VidModeGetViewPort") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    if (!get(dpy, screen, &x, &y)) {
        stub_throw(env, "XF86VidModeGetViewPort failed");
        return NULL;
    }
    values[0] = x;
    values[1] = y;
    return ints(env, values, 2);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniSetViewPort(JNIEnv *env, jobject self, jint d, jint screen, jint x, jint y)
{
    Display *dpy = display(env);
    FN(int (*)(Display *, int, int, int), set, XVM, "XF86VidModeSetViewPort");
    if (dpy == NULL) {
        return;
    }
    if (!set(dpy, screen, x, y)) {
        stub_throw(env, "XF86VidModeSetViewPort failed");
    }
    flush(dpy);
}

static jintArray mode_info(JNIEnv *env, const ModeInfo *m)
{
    jint values[10];
    values[0] = m->dotclock;
    values[1] = m->hdisplay;
    values[2] = m->hsyncstart;
    values[3] = m->hsyncend;
    values[4] = m->htotal;
    values[5] = m->vdisplay;
    values[6] = m->vsyncstart;
    values[7] = m->vsyncend;
    values[8] = m->vtotal;
    values[9] = m->flags;
    return ints(env, values, 10);
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXF86VidGetModeLine(JNIEnv *env, jobject self, jint d, jint screen)
{
    Display *dpy = display(env);
    int dotclock = 0;
    ModeLine line;
    ModeInfo info;
    FN(int (*)(Display *, int, int *, ModeLine *), get, XVM, "XF86VidModeGetModeLine") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    memset(&line, 0, sizeof(line));
    if (!get(dpy, screen, &dotclock, &line)) {
        stub_throw(env, "XF86VidModeGetModeLine failed");
        return NULL;
    }
    info.dotclock = dotclock;
    info.hdisplay = line.hdisplay;
    info.hsyncstart = line.hsyncstart;
    info.hsyncend = line.hsyncend;
    info.htotal = line.htotal;
    info.vdisplay = line.vdisplay;
    info.vsyncstart = line.vsyncstart;
    info.vsyncend = line.vsyncend;
    info.vtotal = line.vtotal;
    info.flags = line.flags;
    return mode_info(env, &info);
}

JNIEXPORT jobjectArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXF86VidGetAllModeLines(JNIEnv *env, jobject self,
        jint d, jint screen, jclass rowClass)
{
    Display *dpy = display(env);
    int count = 0, i;
    ModeInfo **modes = NULL;
    jobjectArray result;
    FN(int (*)(Display *, int, int *, ModeInfo ***), get, XVM, "XF86VidModeGetAllModeLines") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    if (!get(dpy, screen, &count, &modes)) {
        stub_throw(env, "XF86VidModeGetAllModeLines failed");
        return NULL;
    }
    result = (*env)->NewObjectArray(env, count, rowClass, NULL);
    for (i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, mode_info(env, modes[i]));
    }
    ((int (*)(void *)) sym(X11, "XFree"))(modes);
    return result;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXF86VidSetModeLine(JNIEnv *env, jobject self, jint d, jint screen,
        jintArray modeLine)
{
    Display *dpy = display(env);
    int count = 0, i, done = 0;
    ModeInfo **modes = NULL;
    jint wanted[10];
    FN(int (*)(Display *, int, int *, ModeInfo ***), all, XVM, "XF86VidModeGetAllModeLines");
    FN(int (*)(Display *, int, ModeInfo *), sw, XVM, "XF86VidModeSwitchToMode");
    if (dpy == NULL) {
        return;
    }
    (*env)->GetIntArrayRegion(env, modeLine, 0, 10, wanted);
    if (!all(dpy, screen, &count, &modes)) {
        stub_throw(env, "XF86VidModeGetAllModeLines failed");
        return;
    }
    for (i = 0; i < count && !done; i++) {
        ModeInfo *m = modes[i];
        if ((jint) m->hdisplay == wanted[1] && (jint) m->vdisplay == wanted[5] && (jint) m->htotal == wanted[4]
                && (jint) m->vtotal == wanted[8] && (jint) m->dotclock == wanted[0]) {
            done = sw(dpy, screen, m) ? 1 : -1;
        }
    }
    ((int (*)(void *)) sym(X11, "XFree"))(modes);
    flush(dpy);
    if (done != 1) {
        jclass cls = (*env)->FindClass(env, "com/garrolor/dt/commons/environment/TimingSwitchFailedException");
        if (cls != NULL) {
            (*env)->ThrowNew(env, cls, "no matching mode line could be switched to");
        }
    }
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniIsXineramaActive(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    int (*active)(Display *) = (int (*)(Display *)) sym(XIN, "XineramaIsActive");
    return dpy != NULL && active != NULL && active(dpy) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXineramaGetScreenRectangles(JNIEnv *env, jobject self,
        jint d, jclass rowClass)
{
    Display *dpy = display(env);
    int count = 0, i;
    XineramaScreen *screens;
    jobjectArray result;
    FN(XineramaScreen *(*)(Display *, int *), query, XIN, "XineramaQueryScreens") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    screens = query(dpy, &count);
    result = (*env)->NewObjectArray(env, count, rowClass, NULL);
    for (i = 0; i < count; i++) {
        jint values[5] = { screens[i].screen_number, screens[i].x_org, screens[i].y_org, screens[i].width, screens[i].height };
        (*env)->SetObjectArrayElement(env, result, i, ints(env, values, 5));
    }
    if (screens != NULL) {
        ((int (*)(void *)) sym(X11, "XFree"))(screens);
    }
    return result;
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetXRRVersion(JNIEnv *env, jobject self, jint d)
{
    Display *dpy = display(env);
    int major = 0, minor = 0;
    jint values[2];
    int (*query)(Display *, int *, int *) = (int (*)(Display *, int *, int *)) sym(XRR, "XRRQueryVersion");
    if (dpy == NULL || query == NULL || !query(dpy, &major, &minor)) {
        return NULL;
    }
    values[0] = major;
    values[1] = minor;
    return ints(env, values, 2);
}

JNIEXPORT jintArray JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXRRGetScreenConfig(JNIEnv *env, jobject self, jint d, jint screen)
{
    Display *dpy = display(env);
    void *config;
    unsigned short rotation = 0, current;
    int count = 0;
    ScreenSize *sizes;
    jint values[3];
    FN(void *(*)(Display *, Window), info, XRR, "XRRGetScreenInfo") NULL;
    FN(unsigned short (*)(void *, unsigned short *), cur, XRR, "XRRConfigCurrentConfiguration") NULL;
    FN(ScreenSize *(*)(void *, int *), all, XRR, "XRRConfigSizes") NULL;
    FN(short (*)(void *), rate, XRR, "XRRConfigCurrentRate") NULL;
    FN(void (*)(void *), release, XRR, "XRRFreeScreenConfigInfo") NULL;
    if (dpy == NULL) {
        return NULL;
    }
    config = info(dpy, root(dpy, screen));
    if (config == NULL) {
        stub_throw(env, "XRRGetScreenInfo failed");
        return NULL;
    }
    current = cur(config, &rotation);
    sizes = all(config, &count);
    if (sizes == NULL || current >= count) {
        release(config);
        stub_throw(env, "no current RandR size");
        return NULL;
    }
    values[0] = sizes[current].width;
    values[1] = sizes[current].height;
    values[2] = rate(config);
    release(config);
    return ints(env, values, 3);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniXRRSetScreenConfig(JNIEnv *env, jobject self, jint d, jint screen,
        jint width, jint height, jint frequency)
{
    Display *dpy = display(env);
    void *config;
    unsigned short rotation = 0;
    int count = 0, i, index = -1, status;
    ScreenSize *sizes;
    Window w;
    FN(void *(*)(Display *, Window), info, XRR, "XRRGetScreenInfo");
    FN(unsigned short (*)(void *, unsigned short *), cur, XRR, "XRRConfigCurrentConfiguration");
    FN(ScreenSize *(*)(void *, int *), all, XRR, "XRRConfigSizes");
    FN(int (*)(Display *, void *, Window, int, unsigned short, short, unsigned long), set, XRR, "XRRSetScreenConfigAndRate");
    FN(void (*)(void *), release, XRR, "XRRFreeScreenConfigInfo");
    if (dpy == NULL) {
        return;
    }
    w = root(dpy, screen);
    config = info(dpy, w);
    if (config == NULL) {
        stub_throw(env, "XRRGetScreenInfo failed");
        return;
    }
    cur(config, &rotation);
    sizes = all(config, &count);
    for (i = 0; i < count; i++) {
        if (sizes[i].width == width && sizes[i].height == height) {
            index = i;
            break;
        }
    }
    if (index < 0) {
        release(config);
        stub_throw(env, "no RandR size matches the timing");
        return;
    }
    status = set(dpy, config, w, index, rotation, (short) frequency, 0 /* CurrentTime */);
    release(config);
    flush(dpy);
    if (status != 0) {
        jclass cls = (*env)->FindClass(env, "com/garrolor/dt/commons/environment/TimingSwitchFailedException");
        if (cls != NULL) {
            (*env)->ThrowNew(env, cls, "XRRSetScreenConfigAndRate failed");
        }
    }
}

/* The EDID the simulation shows on this display (Simulation.get().getScreenEdid), or NULL. */
static jbyteArray simulated_edid(JNIEnv *env, jint number)
{
    jclass cls = (*env)->FindClass(env, "com/garrolor/stubs/Simulation");
    jmethodID get = cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, "get", "()Lcom/garrolor/stubs/Simulation;");
    jmethodID edid = get == NULL ? NULL : (*env)->GetMethodID(env, cls, "getScreenEdid", "(I)[B");
    jobject simulation;
    if (edid == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    simulation = (*env)->CallStaticObjectMethod(env, cls, get);
    return simulation == NULL ? NULL : (jbyteArray) (*env)->CallObjectMethod(env, simulation, edid, number);
}

/*
 * Copies the EDID of a display (at most the length of data) and gives the number of bytes
 * copied, 0 without EDID. Display numbers are the X screens, or with one X screen its RandR
 * monitors in the order Xinerama and AWT list them; the EDID is that of the monitor's first output.
 */
JNIEXPORT jint JNICALL Java_com_garrolor_dt_commons_environment_PlatformFunctionsLinux_jniGetEDIDData(JNIEnv *env, jobject self, jint d, jint number,
        jbyteArray data)
{
    Display *dpy;
    jbyteArray simulated = simulated_edid(env, number);
    jint length = (*env)->GetArrayLength(env, data), copied = 0;
    int screens, count = 0, format = 0, major = 0, minor = 0;
    RRMonitor *monitors;
    Atom type;
    unsigned long items = 0, after;
    unsigned char *edid = NULL;
    jbyte *bytes;
    if ((*env)->ExceptionCheck(env)) {
        return 0;
    }
    if (simulated != NULL) {
        copied = (*env)->GetArrayLength(env, simulated) < length ? (*env)->GetArrayLength(env, simulated) : length;
        bytes = (*env)->GetByteArrayElements(env, simulated, NULL);
        (*env)->SetByteArrayRegion(env, data, 0, copied, bytes);
        (*env)->ReleaseByteArrayElements(env, simulated, bytes, JNI_ABORT);
        return copied;
    }
    dpy = display(env);
    FN(int (*)(Display *), screenCount, X11, "XScreenCount") 0;
    FN(int (*)(Display *, int *, int *), version, XRR, "XRRQueryVersion") 0;
    FN(RRMonitor *(*)(Display *, Window, int, int *), get, XRR, "XRRGetMonitors") 0;
    FN(void (*)(RRMonitor *), release, XRR, "XRRFreeMonitors") 0;
    FN(int (*)(Display *, XID, Atom, long, long, int, int, Atom, Atom *, int *, unsigned long *, unsigned long *, unsigned char **),
            property, XRR, "XRRGetOutputProperty") 0;
    /* monitors came with RandR 1.5; an older server has none to ask */
    if (dpy == NULL || number < 0 || !version(dpy, &major, &minor) || major * 100 + minor < 105) {
        return 0;
    }
    screens = screenCount(dpy);
    if (screens > 1 && number >= screens) {
        return 0;
    }
    monitors = get(dpy, root(dpy, screens > 1 ? number : 0), 1, &count);
    if (screens > 1 ? count > 0 : number < count) {
        RRMonitor *monitor = &monitors[screens > 1 ? 0 : number];
        if (monitor->noutput > 0 && property(dpy, monitor->outputs[0], atom(dpy, "EDID"), 0, (length + 3) / 4, 0, 0,
                0 /* AnyPropertyType */, &type, &format, &items, &after, &edid) == 0 && edid != NULL) {
            copied = format != 8 ? 0 : (jint) items < length ? (jint) items : length;
            (*env)->SetByteArrayRegion(env, data, 0, copied, (jbyte *) edid);
            ((int (*)(void *)) sym(X11, "XFree"))(edid);
        }
    }
    if (monitors != NULL) {
        release(monitors);
    }
    return copied;
}
