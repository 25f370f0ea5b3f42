/*
 * Stand-in for the vendor's CA-210 USB library (libCA210USB.so, loaded through JNA by
 * com.garrolor.mdev.libmddll.minolta.LibCA210USBDLL). Every call is handed on to the simulated
 * CA-210 of com.garrolor.stubs.bridge.SensorBridge (device id 103).
 */
// LDFLAGS: -ldl
#include "sensor_bridge.h"

#define CA210_ID 103

typedef struct { double C, M, Y, K; } CACMYK;
typedef struct { double R, G, B; } CARGB;
typedef struct { double X, Y, Z, x, y; } CAXYZ;
typedef struct { double L, a, b, C, h; } CALAB;
typedef struct { CACMYK cmyk; CARGB rgb; CAXYZ xyz; int T; CALAB cielab; } CAColour;

int CA210USB_Version(void)
{
    return 0x0100;
}

int CA210USB_Open(int measurementDevice, long *deviceHandle)
{
    int ok;
    jlong handle = sensor_call_long("open", "(I)J", measurementDevice, 0, &ok);
    if (!ok || handle == 0) {
        deviceHandle[0] = 0;
        return SENSOR_ERROR;
    }
    deviceHandle[0] = (long) handle;
    return 0;
}

int CA210USB_Close(long *deviceHandle)
{
    return sensor_close(deviceHandle);
}

const char *CA210USB_GetSerialNumber(long handle)
{
    return sensor_call_string("serial", handle);
}

const char *CA210USB_GetProbeName(long handle, long index)
{
    return sensor_call_string("name", handle);
}

const char *CA210USB_GetProbeSerialNumber(long handle, long index)
{
    return sensor_call_string("serial", handle);
}

int CA210USB_IsCalibrationNecessary(long handle)
{
    return 0;
}

int CA210USB_Calibrate(long handle)
{
    int ok;
    int valid = (int) sensor_call_long("isValid", "(J)Z", handle, 0, &ok);
    return ok && valid ? 0 : SENSOR_ERROR;
}

int CA210USB_MeasureXYZ(long handle, CAColour *colour)
{
    double xyz[5];
    int result = sensor_call_doubles("measureXYZ", "(J[D)I", handle, xyz, 5);
    if (result == 0) {
        memset(colour, 0, sizeof(CAColour));
        colour->xyz.X = xyz[0];
        colour->xyz.Y = xyz[1];
        colour->xyz.Z = xyz[2];
        colour->xyz.x = xyz[3];
        colour->xyz.y = xyz[4];
    }
    return result;
}

int CA210USB_IsValidConnection(long handle)
{
    int ok;
    int valid = (int) sensor_call_long("isValid", "(J)Z", handle, 0, &ok);
    return ok && valid;
}
