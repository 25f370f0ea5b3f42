/*
 * Steps of the replacement-device job; START is the initial step and is set again after
 * measurements finish.
 */
package com.garrolor.dt.quality.conformancetest.din;

public enum ReplacementMeasurementDeviceStep {
	DETECT_DEVICE,
	MEASURE,
	START
}
