/*
 * Specializes AbstractJobCalibrateBacklightSensor4 for hires LCDs. finishCalibration nudges a
 * sensitivity of exactly 128 to 129, then programs the sensitivity register. It then calibrates a
 * second backlight sensor with the inherited EPot search, but only when the monitor has both
 * registers for it. Last, it invalidates the front sensor measurement mapping. For Scd56800
 * monitors, initSubJobs adds a job that applies 8MP backlight settings.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.setting.BacklightSensor4CalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.calibration.JobApply8MPBacklightSettings;

public class JobCalibrateBacklightSensor4Hires extends AbstractJobCalibrateBacklightSensor4<HiresLCD> {
	
	// constructor
	
	public JobCalibrateBacklightSensor4Hires(final HiresLCD monitor,
			final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice,
			final ResultListener<BacklightSensor4CalibrationData> resultListener,
			final BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting,
			final ProgressListener... progressListeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, backlightSensor4CalibrationSetting, progressListeners);
	}
	
	// protected methods
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 240;
	}
	
	@Override
	protected final void finishCalibration() throws Exception {
		final Number currentsens = getBacklightSensorSensitivityRegister().getValue();
		// Example: a read value of 128 becomes 129 before programming, while 127 or 130 are
		// programmed unchanged.
		if(currentsens.longValue() == 128L)
			getBacklightSensorSensitivityRegister().setValue(129L);
		// prog runs whether or not the value was changed, so the first sensitivity is programmed
		// before the second sensor is handled.
		getBacklightSensorSensitivityRegister().prog();
		calibrateSecondBacklightSensor();
		// This runs only after both sensor sensitivities are set, as the final step of the finish.
		getMonitor().invalidateFrontSensorMeasurementMapping();
	}
	
	@Override
	protected final void initSubJobs() throws ResourceException {
		// Other HiresLCD models get no sub job.
		if(getMonitor() instanceof Scd56800)
			addSubJob(new JobApply8MPBacklightSettings((Scd56800)getMonitor()));
	}
	
	// private methods
	
	private void calibrateSecondBacklightSensor() throws ResourceException, Exception {
		// if has not both registers, cancel method
		if(!getMonitor().hasRegister(RegisterIdent.BACKLIGHT2_SENSOR_VALUE) || !getMonitor().hasRegister(RegisterIdent.BACKLIGHT2_SENSOR_SENSITIVITY))
			return;
		// calibrate backlight2 sensor
		final NumberRegister ePotRegister = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT2_SENSOR_SENSITIVITY);
		// The callback pairs the second sensitivity register with the second sensor value register
		// and the inherited EPot maximum; findRegisterValueForEpotMax then searches the
		// sensitivity with it.
		final EPotSearchCallback callback = new EPotSearchCallback(ePotRegister,
				getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT2_SENSOR_VALUE), getEPotMax());
		findRegisterValueForEpotMax(ePotRegister, callback);
	}
	
}
