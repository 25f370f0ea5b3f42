package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;

/**
 * A {@link QualityAction} that defines a Calibration procedure producing {@link CalibrationData}.
 */
public interface Calibration<CALIBRATIONDATA extends CalibrationData> extends QualityAction<CALIBRATIONDATA> {
	
}
