/*
 * Triggers the monitor's own backlight sensor 3 calibration by writing the
 * CALIBRATE_BACKLIGHT_SENSOR3 register with no value. The monitor does the calibrating, so the job
 * needs no pattern generator or measurement device and has nothing to clean up.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

public class JobCalibrateBacklightSensor3Pixware extends AbstractQualityJob<PixwareMonitor, Void> {
	
	// constructor
	
	public JobCalibrateBacklightSensor3Pixware(final PixwareMonitor monitor, final PatternGenerator patternGenerator,
			final ProgressListener... progressListeners) {
		// No measurement device is passed, since nothing is measured here.
		super(monitor, patternGenerator, null, null, progressListeners);
	}
	
	// public methods
	
	@Override
	public final void cleanUp(final boolean abnormalTermination) {
		// nothing to clean up
	}
	
	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}
	
	// protected methods
	
	@Override
	protected final void initSubJobs() {
		// no init needed
	}
	
	@Override
	protected final Void doCall0() throws ResourceException {
		getMonitor().getRegister(RegisterIdent.CALIBRATE_BACKLIGHT_SENSOR3).write(null); // do not set a value, just trigger the calibration by the monitor
		return null;
	}
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// This is a fixed estimate, because the job has no loop or input that could vary its
		// length.
		return 45;
	}
	
}
