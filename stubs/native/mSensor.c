/*
 * Stand-in for the vendor's sensor helper library libmSensor (libmSensor.so, loaded through JNA by
 * com.garrolor.mdev.libmddll.api.LibmSensorDLL), with the functions the SwingSensor G2 calls.
 * The illuminance comes from the simulated sensor of com.garrolor.stubs.bridge.SensorBridge that
 * owns the HID handle; the correction and human detection settings are kept here per handle.
 */
// LDFLAGS: -ldl
#include "sensor_bridge.h"

#define SLOTS 16

typedef struct {
    int used;
    int hid;
    int range;
    int humanOnOff;
    int humanMode;
    int autoTransition;
    int offset;
    double frontGradient[4][8];
    int frontIntercept[4][8];
    double upperCorrection[8];
    int upperNum[8];
    int volt[8];
    int distance[8];
} Settings;

static Settings settings[SLOTS];

static Settings *of(int hid)
{
    int i;
    for (i = 0; i < SLOTS; i++) {
        if (settings[i].used && settings[i].hid == hid) {
            return &settings[i];
        }
    }
    for (i = 0; i < SLOTS; i++) {
        if (!settings[i].used) {
            memset(&settings[i], 0, sizeof(Settings));
            settings[i].used = 1;
            settings[i].hid = hid;
            return &settings[i];
        }
    }
    return &settings[0];
}

static int lux(int hid, int upper, double *value)
{
    double values[1];
    int result = sensor_call_doubles(upper ? "upperIlluminance" : "illuminance", "(I[D)I", hid, values, 1);
    if (result == 0) {
        value[0] = values[0];
    }
    return result;
}

int MSENSOR_Reset(int hid, int distance)
{
    Settings *s = of(hid);
    int hidUsed = s->hid;
    memset(s, 0, sizeof(Settings));
    s->used = 1;
    s->hid = hidUsed;
    return 0;
}

int CSSG2H_MeasureFrontIlluminanceByLux(int hid, double *value)
{
    return lux(hid, 0, value);
}

int CSSG2H_MeasureUpperIlluminanceByLux(int hid, double *value)
{
    return lux(hid, 1, value);
}

int CSSG2H_MeasureFrontIlluminanceByVolt(int hid, int *value)
{
    double l;
    int result = lux(hid, 0, &l);
    if (result == 0) {
        value[0] = (int) (l * 10);
    }
    return result;
}

int CSSG2H_MeasureUpperIlluminanceByVolt(int hid, int *value)
{
    double l;
    int result = lux(hid, 1, &l);
    if (result == 0) {
        value[0] = (int) (l * 10);
    }
    return result;
}

int CSSG2H_SetFrontIlluminanceSensorCorrection(int hid, int gain, int index, double gradient, int intercept)
{
    if (gain < 0 || gain >= 4 || index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    of(hid)->frontGradient[gain][index] = gradient;
    of(hid)->frontIntercept[gain][index] = intercept;
    return 0;
}

int CSSG2H_GetFrontIlluminanceSensorCorrection(int hid, int gain, int index, double *gradient, int *intercept)
{
    if (gain < 0 || gain >= 4 || index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    gradient[0] = of(hid)->frontGradient[gain][index];
    intercept[0] = of(hid)->frontIntercept[gain][index];
    return 0;
}

int CSSG2H_SetUpperIlluminanceSensorCorrection(int hid, int index, double correction, int num)
{
    if (index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    of(hid)->upperCorrection[index] = correction;
    of(hid)->upperNum[index] = num;
    return 0;
}

int CSSG2H_GetUpperIlluminanceSensorCorrection(int hid, int index, double *correction, int *num)
{
    if (index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    correction[0] = of(hid)->upperCorrection[index];
    num[0] = of(hid)->upperNum[index];
    return 0;
}

int CSSG2H_SetFrontIlluminanceSensorRange(int hid, int range)
{
    of(hid)->range = range;
    return 0;
}

int CSSG2H_GetFrontIlluminanceSensorRange(int hid, int *range)
{
    range[0] = of(hid)->range;
    return 0;
}

int CSSG2H_SetHumanDetectOnOff(int hid, int onOff)
{
    of(hid)->humanOnOff = onOff;
    return 0;
}

int CSSG2H_GetHumanDetectOnOff(int hid, int *onOff)
{
    onOff[0] = of(hid)->humanOnOff;
    return 0;
}

int CSSG2H_SetHumanDetectMode(int hid, int mode)
{
    of(hid)->humanMode = mode;
    return 0;
}

int CSSG2H_GetHumanDetectMode(int hid, int *mode)
{
    mode[0] = of(hid)->humanMode;
    return 0;
}

/* the simulated desk has nobody in front of the screen */
int CSSG2H_GetHumanDetectStatus(int hid, int *value)
{
    value[0] = 0;
    return 0;
}

int CSSG2H_MeasureHumanDetectVolt(int hid, int *value)
{
    value[0] = 0;
    return 0;
}

int CSSG2H_MeasureHumanDetectDistance(int hid, int *value)
{
    value[0] = 0;
    return 0;
}

int CSSG2H_SetHumanDetectCorrectionData(int hid, int index, int volt, int distance)
{
    if (index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    of(hid)->volt[index] = volt;
    of(hid)->distance[index] = distance;
    return 0;
}

int CSSG2H_GetHumanDetectCorrectionData(int hid, int index, int *volt, int *distance)
{
    if (index < 0 || index >= 8) {
        return SENSOR_ERROR;
    }
    volt[0] = of(hid)->volt[index];
    distance[0] = of(hid)->distance[index];
    return 0;
}

int CSSG2H_GetHumanDetectAutoTransitionOnOff(int hid, int *onOff)
{
    onOff[0] = of(hid)->autoTransition;
    return 0;
}

int CSSG2H_SetHumanDetectAutoTransitionOnOff(int hid, int onOff)
{
    of(hid)->autoTransition = onOff;
    return 0;
}

int CSSG2H_SetHumanDetectCorrectionOffset(int hid, int offset)
{
    of(hid)->offset = offset;
    return 0;
}

int CSSG2H_GetHumanDetectCorrectionOffset(int hid, int *offset)
{
    offset[0] = of(hid)->offset;
    return 0;
}
