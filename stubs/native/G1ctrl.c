/*
 * Stand-in for the vendor's built-in SwingSensor G1 library libG1ctrl (libG1ctrl.so, loaded
 * through JNA by com.garrolor.mdev.libmddll.api.LibEizoG1DLL). The illuminance comes from the
 * simulated sensor of com.garrolor.stubs.bridge.SensorBridge that owns the HID handle.
 */
// LDFLAGS: -ldl
#include "sensor_bridge.h"

int BISSG1_MeasureIlluminance(int sensor, double *lux)
{
    double value[1];
    int result = sensor_call_doubles("illuminance", "(I[D)I", sensor, value, 1);
    if (result == 0) {
        lux[0] = value[0];
    }
    return result;
}

int BISSG1_Release(void)
{
    return 0;
}
