/*
 * Four enum constants for the state of internal calibration sensor data, with no behaviour
 * attached.
 */
package com.garrolor.dt.commons.quality.data;

public enum InternalCalibrationSensorDataState
{
   NOT_MEASURED,
   MEASURED,
   NOT_SUPPORTED,
   POSTPONED
}
