/*
 * Base for backlight measurement jobs on LCD monitors, passing monitor, pattern generator,
 * measurement device and listeners to AbstractQualityJob unchanged.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public abstract class AbstractJobMeasureBacklight<MONITOR extends LcdMonitor, TYPE> extends
		AbstractQualityJob<MONITOR, TYPE> {

	public AbstractJobMeasureBacklight(MONITOR monitor, PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice, ResultListener<TYPE> resultListener,
			ProgressListener... progressListeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
	}

	/**
	 * Ignores abnormalTermination; final, so no subclass can add cleanup.
	 */
	@Override
	public final void cleanUp(boolean abnormalTermination) {
		// nothing to cleanUp
	}

	/**
	 * Final and empty, so subclasses cannot register sub-jobs through this hook.
	 */
	@Override
	protected final void initSubJobs() {
		// no subjobs
	}

}
