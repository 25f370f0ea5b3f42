package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.firmwareupgrade.hires.AbstractHiresPackage;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * Job for flashing the Hires FPGA.
 * Needs estimated runtime of 1 minute to flash the FPGA config data.
 *
 */
public abstract class AbstractJobFlashHires extends AbstractQualityJob<HiresLCD, Void> {

	private final AbstractHiresPackage firmwarePackage;

	/**
	 * Constructor.
	 * Measurement device is not needed for this job.
	 * 
	 * @param monitor {@link HiresLCD}
	 * @param patternGenerator {@link PatternGenerator}
	 * @param firmwarePackage {@link AbstractHiresPackage}
	 * @param progressListeners non binding implementations of {@link ProgressListener}s
	 */
	protected AbstractJobFlashHires(final HiresLCD monitor, final PatternGenerator patternGenerator, final AbstractHiresPackage firmwarePackage, final ProgressListener... progressListeners) {
		// No measurement device is passed, which matches isMeasurementDeviceRequiredByThisCallable
		// returning false.
		super(monitor, patternGenerator, null, null, progressListeners); // measurement device not needed!
		// Fails in the constructor, so getFirmwarePackage never returns null.
		Verify.notNull("firmwarePackage", firmwarePackage);
		this.firmwarePackage = firmwarePackage;
	}

	/**
	 * Nothing to restore, whether or not termination was abnormal.
	 */
	@Override
	public final void cleanUp(final boolean abnormalTermination) {
		// nothing
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException  {
		// A fixed 60 seconds (the one minute from the class comment), independent of the package
		// size.
		return 60;
	}

	/**
	 * @return the firmwarePackage
	 */
	protected final AbstractHiresPackage getFirmwarePackage() {
		return this.firmwarePackage;
	}

	/**
	 * Runs as a single job with no sub jobs.
	 */
	@Override
	protected final void initSubJobs() {
		// nothing
	}
	
}
