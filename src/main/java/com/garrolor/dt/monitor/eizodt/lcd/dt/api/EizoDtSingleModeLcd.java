package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;

/**
 *
 * A {@link EizoDtLcd EizoDtLcd} with single mode functionality.
 *
 */
public interface EizoDtSingleModeLcd extends EizoDtLcd {
	/**
	 *
	 * Programs a {@link CalibrationData CalibrationData}.
	 *
	 * @param calibrationData
	 * @throws ResourceException
	 * @throws FunctionException
	 */
	public void programCalibrationData(CalibrationData calibrationData) throws ResourceException, FunctionException;
}
