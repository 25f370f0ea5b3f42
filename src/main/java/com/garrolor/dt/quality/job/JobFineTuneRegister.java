/*
 * Tunes one monitor register until the luminance measured on a white square over black reaches a
 * target within a tolerance, and returns the chosen register value. doCall0 runs up to
 * MAX_FINETUNE_RETRIES passes. Each pass opens a search window around the last value and lets
 * fineTune run a binary search in it. That search writes probe values to the register and reads
 * stable luminance through measureStableLuminanceValue, and the pass then stops, re-centres or
 * accepts. The window half-width is computed once from the register maximum and cached.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.LuminanceMeasurementBreakCondition;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobFineTuneRegister extends AbstractQualityJob<Monitor, Integer> {

	/**
	 * Number of search passes doCall0 makes; also the progress maximum, with one increment per
	 * pass.
	 */
	public static final int MAX_FINETUNE_RETRIES = 8;

	// -------------------------------------------------------
	// members and private fields
	// -------------------------------------------------------
	private Integer distanceFromCenterValue;
	private final int estimatedRunningTimeInSeconds;
	/**
	 * Used twice: as the stability tolerance for the ring-buffer measurement and as the acceptance
	 * test against the target luminance.
	 */
	private final Tolerance luminanceTolerance;
	private final NumberRegister register;
	private final LuminanceValue targetLuminanceValue;

	// -------------------------------------------------------
	// constructors
	// -------------------------------------------------------
	public JobFineTuneRegister(final Monitor monitor, final PatternGenerator pg, final MeasurementDevice measurementDevice, final int estimatedRunningTimeInSeconds,
								final NumberRegister register, final LuminanceValue targetLuminanceValue, final Tolerance luminanceTolerance,
								final ResultListener<Integer> resultListener, final ProgressListener...progressListeners) {
		super(monitor, pg, measurementDevice, resultListener, progressListeners);
		this.estimatedRunningTimeInSeconds = estimatedRunningTimeInSeconds;
		this.register = register;
		this.targetLuminanceValue = targetLuminanceValue;
		this.luminanceTolerance = luminanceTolerance;
	}

	// -------------------------------------------------------
	// methods
	// -------------------------------------------------------
	@Override
	public final void cleanUp(final boolean abnormalTermination) {
		// nothing to do				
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
	protected final Integer doCall0() throws Exception {
		assertMeasurementModeEnabled();

		// Display test pattern
		drawSquare(ColorValue.WHITE, ColorValue.BLACK);

		// Read current register value
		int lastRegValue = getRegister().getValue().intValue();

		// Pre-incremented in the loop condition, so the body runs for counts 1 through
		// MAX_FINETUNE_RETRIES.
		int loopCounter = 0;
		getProgressSupport().setMaxValue(MAX_FINETUNE_RETRIES);
		while (++loopCounter <= MAX_FINETUNE_RETRIES) {	
			// Cancellation is checked before each pass and again after the search, before the
			// luminance is measured.
			cancelHook();

			// get search interval left and right boundaries
			int searchIntervalMinusBoundary;
			int searchIntervalPlusBoundary;
			// At the register minimum the window lies entirely above the current value and is
			// twice the half-width wide; at the maximum it lies entirely below. Otherwise it spans
			// the half-width on each side, clipped to the register range. Example with half-width
			// 32 and range 0..4095: 1000 gives [968, 1032], 0 gives [0, 64], 4095 gives [4031,
			// 4095], 20 gives [0, 52].
			if (lastRegValue == getRegister().getMinValue().longValue()) {
				searchIntervalMinusBoundary = lastRegValue;
				searchIntervalPlusBoundary = lastRegValue + 2 * getDistanceFromCenterValue().intValue();
			} else if (lastRegValue == getRegister().getMaxValue().longValue()) {
				searchIntervalMinusBoundary = lastRegValue - 2 * getDistanceFromCenterValue().intValue();
				searchIntervalPlusBoundary = lastRegValue;
			} else {
				searchIntervalMinusBoundary = (int) Math.max(getRegister().getMinValue().longValue(), lastRegValue - getDistanceFromCenterValue().intValue());
				searchIntervalPlusBoundary = (int) Math.min(getRegister().getMaxValue().longValue(), lastRegValue + getDistanceFromCenterValue().intValue());
			}
			getProgressSupport().increment();

			// The search result becomes the centre of the next pass's window.
			lastRegValue = fineTune(searchIntervalMinusBoundary, searchIntervalPlusBoundary, getProgressSupport().asProgressListener());

			cancelHook();
			// A result on the lower window edge means the target may lie further down, so the loop
			// re-centres there without measuring. The exception is when that edge is the register
			// minimum: no lower value exists, so the value is returned as is.
			if (lastRegValue == searchIntervalMinusBoundary) {
				if (lastRegValue == getRegister().getMinValue().longValue()) {
					// min boundary of register reached
					LogHelper.warn(this, "Reached min register value (%s), returning!", Integer.valueOf(lastRegValue));
					return Integer.valueOf(lastRegValue);
				}
				continue;
			}

			// Same rule for the upper edge: re-centre upwards unless the register maximum has been
			// reached.
			if (lastRegValue == searchIntervalPlusBoundary) {
				if (lastRegValue == getRegister().getMaxValue().longValue()) {
					// max boundary of register reached
					LogHelper.warn(this, "Reached max register value (%s), returning!", Integer.valueOf(lastRegValue));
					return Integer.valueOf(lastRegValue);
				}
				continue;
			}

			// Only a result strictly inside the window is checked against the target; if it is
			// outside the tolerance, the next pass searches around it again.
			final LuminanceValue lastMeasuredLuminanceValue = measureStableLuminanceValue();
			if (getLuminanceTolerance().isValueInTolerance(lastMeasuredLuminanceValue.getCandelas(), getTargetLuminanceValue().getCandelas())) {
				return Integer.valueOf(lastRegValue);
			}
		}

		// After all passes the last search result is returned anyway; the extra measure call only
		// feeds the log message.
		LogHelper.warn(this, "Can't get valid result after %s tries. Best register value is %s at %s.", Integer.valueOf(loopCounter), Integer.valueOf(lastRegValue), getMeasurementDevice().measure());
		return Integer.valueOf(lastRegValue);
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return estimatedRunningTimeInSeconds;
	}

	@Override
	protected void initSubJobs() {
		// nothing to do				
	}

	/**
	 * Measures luminance through a three-entry ring buffer with a break condition built from the
	 * target luminance. If no stable reading is reached, the newest buffered value is used instead
	 * of failing, so the search can go on with the last reading.
	 */
	protected final LuminanceValue measureStableLuminanceValue() throws MeasurementException {
		cancelHook();

		final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		try {
			return getMeasurementDevice().ringBufferMeasure(60000, 1000, getLuminanceTolerance(), ringBuffer, new LuminanceMeasurementBreakCondition(getTargetLuminanceValue()).toArray());
		} catch (final NoStableMeasurementException e) {
			final LuminanceValue lastValue = ringBuffer.getLastValue();
			LogHelper.warn(this, e, "Using last measured value [%s]!", lastValue);
			return lastValue;
		}
	}

	// -------------------------------------------------------
	// private methods
	// -------------------------------------------------------
	private Integer fineTune(final Integer minValue, final Integer maxValue, final ProgressListener...progressListeners) throws Exception {
		// Binary search over [minValue, maxValue]: each probe is written to the register, then the
		// stable luminance in candelas is compared with the target's candelas.
		final BinarySearchInteger fineTune = new BinarySearchInteger(new BinarySearchCallback<Integer>() {

			@Override
			public double getExpectedResultValue() {
				return getTargetLuminanceValue().getCandelas();
			}
			@Override
			public double getResultValue() throws MeasurementException {
				return measureStableLuminanceValue().getCandelas();
			}

			@Override
			public void setValue(final Integer value) throws Exception {
				getRegister().write(value.longValue());
			}

		});

		final int lastRegValue = fineTune.search(minValue, maxValue, progressListeners);
		// The found value is applied with setValue after the search, so the register is left at
		// the returned value rather than at whatever probe the search wrote last.
		getRegister().setValue((long) lastRegValue);
		return Integer.valueOf(lastRegValue);
	}

	/**
	 * Half-width of the search window: the register maximum divided by 128, rounded half up, but
	 * at least 16. Example: maximum 4095 gives 4095/128 + 0.5 = 32.49, so 32; maximum 1023 gives
	 * 8, which is raised to 16. The value is cached in distanceFromCenterValue on the first call.
	 */
	private Integer getDistanceFromCenterValue() throws ResourceException {
		if (distanceFromCenterValue == null) {
			distanceFromCenterValue = Integer.valueOf((int) (getRegister().getMaxValue().longValue() / 128.0 + 0.5));
			distanceFromCenterValue = Integer.valueOf(Math.max(16, distanceFromCenterValue.intValue()));
		}
		return distanceFromCenterValue;
	}

	private Tolerance getLuminanceTolerance() {
		return luminanceTolerance;
	}

	private NumberRegister getRegister() {
		return register;
	}

	private LuminanceValue getTargetLuminanceValue() {
		return targetLuminanceValue;
	}
}
