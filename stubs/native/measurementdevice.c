/*
 * Stand-in for the vendor's measurement device library libmeasurementdevice
 * (libmeasurementdevice.so, loaded through JNA by com.garrolor.mdev.libmddll.api.LibMDDLL).
 * Every call is handed on to the simulated sensors of com.garrolor.stubs.bridge.SensorBridge;
 * a device handle is the simulated sensor's number.
 */
// LDFLAGS: -ldl
#include "sensor_bridge.h"
#include <stdint.h>

#define MD_END_OF_LIST ((int) -2147483637)

typedef struct { double C, M, Y, K; } MDCMYK;
typedef struct { double R, G, B; } MDRGB;
typedef struct { double X, Y, Z, x, y; } MDXYZ;
typedef struct { double L, a, b, C, h; } MDLAB;
typedef struct { MDCMYK cmyk; MDRGB rgb; MDXYZ xyz; int T; MDLAB cielab; } MDColour;
typedef struct { short year; signed char month, day, hour, minute; } MDDate;
typedef struct { MDDate date; int refSensorID; char refSensorSerial[33]; } MDDescription;

int MDEnumConnectedDevices(int index, int *deviceIds, int *individualIds)
{
    jclass cls;
    JNIEnv *env = sensor_env(&cls);
    jmethodID mid;
    jintArray ids;
    jint result;
    jint values[2];
    if (env == NULL) {
        return MD_END_OF_LIST;
    }
    mid = (*env)->GetStaticMethodID(env, cls, "enumerate", "(I[I)I");
    if (mid == NULL) {
        stub_failed(env);
        return MD_END_OF_LIST;
    }
    ids = (*env)->NewIntArray(env, 2);
    result = (*env)->CallStaticIntMethod(env, cls, mid, index, ids);
    if (stub_failed(env)) {
        return MD_END_OF_LIST;
    }
    (*env)->GetIntArrayRegion(env, ids, 0, 2, values);
    (*env)->DeleteLocalRef(env, ids);
    if (result == 0) {
        deviceIds[0] = values[0];
        individualIds[0] = values[1];
    }
    return result;
}

static int open_with(const char *how, int id, long *deviceHandle)
{
    int ok;
    jlong handle = sensor_call_long(how, "(I)J", id, 0, &ok);
    if (!ok || handle == 0) {
        deviceHandle[0] = 0;
        return SENSOR_ERROR;
    }
    deviceHandle[0] = (long) handle;
    return 0;
}

int MDOpen(int deviceId, long *deviceHandle)
{
    return open_with("open", deviceId, deviceHandle);
}

int MDOpenWithIndividualID(int individualId, long *deviceHandle)
{
    return open_with("openIndividual", individualId, deviceHandle);
}

int MDClose(long *deviceHandle)
{
    return sensor_close(deviceHandle);
}

int MDGetHIDHandle(long handle)
{
    int ok;
    return (int) sensor_call_long("hidHandle", "(J)I", handle, 0, &ok);
}

const char *MDGetSerialNumber(long handle)
{
    return sensor_call_string("serial", handle);
}

const char *MDGetProbeName(long handle, long sensor)
{
    return sensor_call_string("name", handle);
}

const char *MDGetProbeSerialNumber(long handle, long sensor)
{
    return sensor_call_string("serial", handle);
}

int MDSetExteriorLightingState(long handle, int onOff)
{
    return 0;
}

int MDIsCalibrationNecessary(long handle)
{
    return 0;
}

int MDCalibrate(long handle)
{
    int ok;
    int valid = (int) sensor_call_long("isValid", "(J)Z", handle, 0, &ok);
    return ok && valid ? 0 : SENSOR_ERROR;
}

int MDHasArm(long handle)
{
    return 0;
}

int MDTakeOutArm(long handle)
{
    return 0;
}

int MDTakeInArm(long handle)
{
    return 0;
}

int MDMeasureXYZ(long handle, MDColour *colour)
{
    double xyz[5];
    int result = sensor_call_doubles("measureXYZ", "(J[D)I", handle, xyz, 5);
    if (result == 0) {
        memset(colour, 0, sizeof(MDColour));
        colour->xyz.X = xyz[0];
        colour->xyz.Y = xyz[1];
        colour->xyz.Z = xyz[2];
        colour->xyz.x = xyz[3];
        colour->xyz.y = xyz[4];
    }
    return result;
}

int MDMeasureRaw(long handle, double *raw)
{
    double xyz[5];
    int result = sensor_call_doubles("measureXYZ", "(J[D)I", handle, xyz, 5);
    if (result == 0) {
        raw[0] = xyz[0];
        raw[1] = xyz[1];
        raw[2] = xyz[2];
    }
    return result;
}

int MDSetDeviceOptionValue(long handle, const char *key, int64_t value)
{
    return 0;
}

int MDGetDeviceOptionValue(long handle, const char *key, int64_t *value)
{
    int ok;
    if (key != NULL && strcmp(key, "OPT_CALDATE") == 0) {
        jlong date = sensor_call_long("calibrationDate", "(J)J", handle, 0, &ok);
        if (!ok || date < 0) {
            return SENSOR_ERROR;
        }
        value[0] = (int64_t) date;
    }
    return 0;
}

int MDGetParameterDescription(long handle, MDDescription *description)
{
    const char *serial = sensor_call_string("serial", handle);
    if (serial == NULL) {
        return SENSOR_ERROR;
    }
    memset(description, 0, sizeof(MDDescription));
    strncpy(description->refSensorSerial, serial, 32);
    return 0;
}

int MDIsValidConnection(long handle)
{
    int ok;
    int valid = (int) sensor_call_long("isValid", "(J)Z", handle, 0, &ok);
    return ok && valid;
}
