/*
 * Stand-in for the vendor's RadiLight library (libRadiLight.so, loaded through JNA by
 * com.garrolor.rdev.libradilight.api.LibRadiLightDLL): RlFind counts the simulated RadiLight
 * devices of com.garrolor.stubs.bridge.SensorBridge, RlRelease lets them go.
 */
// LDFLAGS: -ldl
#include "sensor_bridge.h"

int RlFind(void)
{
    int ok;
    int count = (int) sensor_call_long("radiLightFind", "()I", 0, 0, &ok);
    return ok ? count : 0;
}

int RlRelease(void)
{
    int ok;
    int result = (int) sensor_call_long("radiLightRelease", "()I", 0, 0, &ok);
    return ok ? result : SENSOR_ERROR;
}
