/*
 * Captures the screen shown on the monitor's configured display and keeps the obtained screen info
 * in a field so that cleanUp can release it later. doCall0 reads the screen index from the
 * monitor's device settings, captures only when screen info was obtained, and logs a
 * ResourceException at debug level instead of failing the job.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

/**
 * This job is used to capture the screen of a monitor. If the screen cannot be
 * grabbed, this is only logged.
 */
public class JobCaptureScreen extends AbstractQualityJob<Monitor, Void> {

	/**
	 * Set only by doCall0 when a screen index exists; while it stays null, cleanUp releases
	 * nothing.
	 */
	private PlatformFunctions.ScreenInfo screen;

	public JobCaptureScreen(Monitor monitor, PatternGenerator patternGenerator) {
		super(monitor, patternGenerator, null, null);
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) throws ResourceException {
		if (screen != null) {
			screen.release();
		}
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final Void doCall0() {
		try {
				
			ScreenIndex screenIndex = getMonitor().getDeviceSetting().getScreenIndex();
			// Without a screen index, screen stays null, so nothing is captured and the job still
			// returns null.
			if (screenIndex != null) {
				screen = PlatformFunctions.getScreenInfo(screenIndex.getDisplayNumber());
			}
			
			if (screen != null) {
				screen.capture();
			
			}
		} catch (ResourceException exception) {
			LogHelper.debug(exception, "Screen cannot be grabbed. What a petty");
		}
		
		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 0;
	}

	@Override
	protected void initSubJobs() {
	}
}
