/*
 * Finds the gray level whose measured luminance matches a percentage of the white maximum, 20
 * percent by default. doCall0 measures full white, computes the target and runs a BinarySearch
 * over 256 monochrome values. For each candidate the search calls the inner callback, which stores
 * the value, shows it full-screen and measures it. The job needs both pattern generator and
 * device, so doCall has already put the generator into measurement mode.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.algos.search.BinarySearch;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.concurrent.CancellationException;

public class JobAdjustSurround extends AbstractQualityJob<Monitor, ColorValueMonochrome> {
	
	public static final int DEFAULT_SURROUND_PERCENTAGE = 20;
	
	/**
	 * Percentage of the white luminance to aim for, checked in the constructor against the range 0
	 * to 100.
	 */
	private final int surroundPercentage;

	/**
	 * Connects BinarySearch to the screen: setValue stores the candidate and advances progress by
	 * 10, and getResultValue checks for cancellation, then measures that candidate.
	 */
	private class BinarySearchCallback implements com.garrolor.dt.commons.algos.search.BinarySearchCallback<ColorValueMonochrome> {

		private ColorValue color;
		
		private final double expectedLuminance;
		
		public BinarySearchCallback(double expectedLuminance) {
			this.expectedLuminance = expectedLuminance;
		}
		
		@Override
		public double getExpectedResultValue() {
			return expectedLuminance;
		}
		
		@Override
		public final double getResultValue() throws CancellationException, ResourceException {
			cancelHook();
			// Uses the color stored by the last setValue; before any setValue, color is still
			// null.
			return measureSquare(color, color).getCandelas();
		}
		
		@Override
		public void setValue(ColorValueMonochrome value) {
			this.color = value;
			getProgressSupport().increment(10);
		}
		
	}
	
	public JobAdjustSurround(
			int surroundPercentage,
			Monitor monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			ResultListener<ColorValueMonochrome> resultListener,
			ProgressListener ... progressListeners
			) throws IllegalArgumentException {
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
		// A value outside the range 0 to 100 throws IllegalArgumentException.
		Verify.range("surroundPercentage", 0, 100, surroundPercentage, IllegalArgumentException.class); 
		this.surroundPercentage = surroundPercentage;
	}
	
	public JobAdjustSurround(Monitor monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice, ResultListener<ColorValueMonochrome> resultListener,
			ProgressListener... progressListeners) throws IllegalArgumentException {
		this(DEFAULT_SURROUND_PERCENTAGE, monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return true;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return true;
	}
	
	@Override
	protected final ColorValueMonochrome doCall0() throws Exception {
		// doCall switched the generator to MEASURE because this job needs the generator and the
		// device; this only confirms that.
		assertMeasurementModeEnabled();
		ProgressSupport progressSupport = getProgressSupport();
		// Example: white measuring 200 cd/m² with 20 percent gives a target of 200 * 20 / 100 =
		// 40.
		double expectedLum = 
			(measureMaximumLuminance().getCandelas() * surroundPercentage / 100);
		progressSupport.increment();
		BinarySearchCallback callback = new BinarySearchCallback(expectedLum);
		ColorValueMonochrome colorValue = new BinarySearch<ColorValueMonochrome>(callback).search(
				ColorValueMonochrome.createList(256).toArray(new ColorValueMonochrome[256])
				);
		return colorValue;
	}
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// Fixed estimate; since there are no sub-jobs, it is the whole estimate.
		return 10;
	}

	@Override
	protected final void initSubJobs() {
		// do not add any sub-jobs
	}
	
}
