package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunctionMeasurementValidator;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MDevMeasurementValueProvider;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;

/**
 * UI independent callable to measure a display response function. The display
 * response function will be returned as <code>DisplayResponseFunction</code>
 * instance, one for each requested luminance correction state. This callable
 * may have a {@link ResultListener} to be notified via a callback when
 * measurement is finished.
 * 
 * <p>On CRT monitors the surround color is adjusted by a sub job before the
 * measurement starts.
 * 
 * <p>Greylevels whose measured luminance values are found invalid are measured
 * again, until no invalid greylevels remain or the same greylevels stay
 * invalid.
 * 
 */
public class JobMeasureDisplayResponseFunction extends AbstractQualityJob<Monitor, Map<LuminanceCorrectionState, DisplayResponseFunction>> {

	private static final long serialVersionUID = 1L;

	private final int graylevels;
	private final List<LuminanceCorrectionState> luminanceCorrectionStates;

	/**
	 * The surround color for this measurement. Set by the surround adjustment
	 * sub job on CRT monitors.
	 * 
	 * @see #initSubJobs()
	 */
	private ColorValueMonochrome surroundColor = DisplayResponseFunction.DEFAULT_SURROUND_COLOR;

	private final ResultListener<ColorValueMonochrome> surroundColorListener = new ResultListener<ColorValueMonochrome>() {

		@Override
		public void applyResult(final ColorValueMonochrome result) throws Exception {
			// Called by the surround sub job. runSubJobs() completes before doCall0 reads this
			// field.
			surroundColor = result;
		}
	};

	/**
	 * Creates a new <code>JobMeasureDisplayResponseFunction</code>.
	 * 
	 * @param numberOfGreylevels
	 *            the number of greylevels to measure, from 17 to 256.
	 * @param luminanceCorrectionStates
	 *            List of LuminanceCorrectionStates to measure for.
	 * @param monitor
	 *            the monitor to start the measurement on.
	 * @param patternGenerator
	 *            the pattern generator to display pattern on.
	 * @param measurementDevice
	 *            the measurement device to perform the measurement.
	 * @param resultListener
	 *            a <code>ResultListener</code> will be notified with the
	 *            display response functions per luminance correction state
	 *            when the measurements are finished.
	 * @param progressListeners
	 *            one or more <code>ProgressListener</code>.
	 */
	public JobMeasureDisplayResponseFunction(final int numberOfGreylevels,
			final List<LuminanceCorrectionState> luminanceCorrectionStates, final Monitor monitor, final PatternGenerator patternGenerator,
			final MeasurementDevice measurementDevice, final ResultListener<Map<LuminanceCorrectionState, DisplayResponseFunction>> resultListener,
			final ProgressListener... progressListeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
		// Values outside 17 to 256 are rejected with an IllegalArgumentException.
		Verify.range("numberOfGreylevels", 17, 256, numberOfGreylevels, IllegalArgumentException.class);
		this.graylevels = numberOfGreylevels;
		this.luminanceCorrectionStates = luminanceCorrectionStates;
	}

	/**
	 * Nothing is restored here, because each state measurement restores the monitor's correction
	 * state in its own finally block.
	 */
	@Override
	public final void cleanUp(final boolean abnormalTermination) {
		/*
		 * luminance correction will be restored for each luminance correction
		 * state measurement.
		 */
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
	protected final Map<LuminanceCorrectionState, DisplayResponseFunction> doCall0() throws CancellationException, ResourceException, Exception {
		runSubJobs();
		// The surround color may have been replaced by the sub job result, so it is checked here
		// before any square is drawn.
		Verify.notNull("surroundColor", surroundColor);

		final Map<LuminanceCorrectionState, DisplayResponseFunction> resultMap = new HashMap<LuminanceCorrectionState, DisplayResponseFunction>();

		// Sub jobs are finished here, so the outer progress is set to its maximum. The
		// per-greylevel progress below reports through the outer listener and has graylevels ×
		// states steps, for example 17 × 2 = 34.
		getProgressSupport().progress(getProgressSupport().getMaxValue());

		final ProgressSupport progressSupport = new ProgressSupport(false, getProgressSupport().asProgressListener());
		progressSupport.setMaxValue(graylevels * getLuminanceCorrectionStates().size());

		assertMeasurementModeEnabled();

		for (final LuminanceCorrectionState luminanceCorrectionState : getLuminanceCorrectionStates()) {

			final DisplayResponseFunction drf = measureDisplayResponseFunction(luminanceCorrectionState, progressSupport);
			resultMap.put(luminanceCorrectionState, drf);
		}

		return resultMap;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// The estimate is 40 seconds per correction state, for example 3 states give 120 seconds.
		return 40 * getLuminanceCorrectionStates().size();
	}

	protected final List<LuminanceCorrectionState> getLuminanceCorrectionStates() {
		return luminanceCorrectionStates;
	}

	@Override
	protected final void initSubJobs() throws ResourceException {
		// Only CRT monitors get a surround adjustment. All others keep the default surround color.
		if (getMonitor().getMonitorTechnology().equals(MonitorTechnology.CRT)) {
			addSubJob(new JobAdjustSurround(getSurroundPercentage(), getMonitor(), getPatternGenerator(), getMeasurementDevice(), getSurroundColorListener(),
					getProgressSupport().asProgressListener()));
		}
	}

	/**
	 * Returns <code>true</code>, if a color measurement is possible. This
	 * requires a color monitor, a color pattern generator and a color
	 * measurement device.
	 * 
	 * @return <code>true</code>, if a color measurement is possible.
	 * @throws ResourceException
	 */
	protected final boolean isColorMeasurementEnabled() throws ResourceException {
		// All three parts must support color. A single monochrome part disables the color response
		// measurement.
		if (getMonitor().getMonitorColorType().equals(ColorType.COLOR) && getMonitor().getPatternGenerator().getColorType().equals(ColorType.COLOR) && getMeasurementDevice().isColorDevice()) {
			return true;
		}
		return false;
	}

	/**
	 * Measures the primaries red, green, blue and the composites magenta,
	 * cyan, yellow and stores the derived red, green and blue responses in
	 * the given <code>DisplayResponseFunction</code>.
	 * 
	 * @param displayResponseFunction
	 *            <code>DisplayResponseFunction</code> to derive the response
	 *            for color.
	 * @throws ResourceException
	 * @throws MeasurementException
	 */
	protected final void measureColorResponse(final DisplayResponseFunction displayResponseFunction) throws ResourceException, MeasurementException {
		final LuminanceValue measuredBlue = ringBufferMeanMeasurement(ColorValue.BLUE);
		final LuminanceValue measuredRed = ringBufferMeanMeasurement(ColorValue.RED);
		final LuminanceValue measuredGreen = ringBufferMeanMeasurement(ColorValue.GREEN);
		final LuminanceValue measuredRedBlue = ringBufferMeanMeasurement(new ColorValueRGB(255, 0, 255));
		final LuminanceValue measuredGreenBlue = ringBufferMeanMeasurement(new ColorValueRGB(0, 255, 255));
		final LuminanceValue measuredRedGreen = ringBufferMeanMeasurement(new ColorValueRGB(255, 255, 0));
		// Black and white are taken from the greyscale ramp already in the function, so this
		// method must run only after the greylevel loop has filled it.
		final LuminanceValue measuredBlack = displayResponseFunction.getMinLuminanceValue();
		final LuminanceValue measuredWhite = displayResponseFunction.getMaxLuminanceValue();

		// Each virtual primary combines the measured primary with the measured mix of the other
		// two primaries, scaled between black and white. For example, red pairs with green+blue.
		// Swapping the composites would pair a primary with the wrong complement.
		final LuminanceValue virtualRed = LuminanceValueConverter.calculateColorComponent(measuredRed, measuredGreenBlue, measuredBlack, measuredWhite);
		final LuminanceValue virtualGreen = LuminanceValueConverter.calculateColorComponent(measuredGreen, measuredRedBlue, measuredBlack, measuredWhite);
		final LuminanceValue virtualBlue = LuminanceValueConverter.calculateColorComponent(measuredBlue, measuredRedGreen, measuredBlack, measuredWhite);
		displayResponseFunction.setRedResponse(virtualRed);
		displayResponseFunction.setGreenResponse(virtualGreen);
		displayResponseFunction.setBlueResponse(virtualBlue);
	}

	/**
	 * This call will measure a display response function with the configured
	 * number of greylevels for the given luminance correction state. If a
	 * color measurement is possible, the color responses are measured as
	 * well.
	 * <p>
	 * The previous luminance correction state of the monitor is restored
	 * afterwards.
	 * </p>
	 * 
	 * @param luminanceCorrectionState
	 * @param progressSupport
	 * @return the measured display response function.
	 * @throws ResourceException
	 * @throws IllegalArgumentException
	 * @throws CancellationException
	 * @throws MeasurementException
	 */
	protected final DisplayResponseFunction measureDisplayResponseFunction(final LuminanceCorrectionState luminanceCorrectionState, final ProgressSupport progressSupport)
			throws ResourceException, IllegalArgumentException, CancellationException, MeasurementException {
		/*
		 * Save luminance correction state to restore from.
		 */
		final LuminanceCorrectionState savedLuminanceCorrectionState = LuminanceCorrectionAccessHelper.getLuminanceCorrectionState(getMonitor());
		// The saved state is restored in the finally block, whether the measurement returns or
		// throws, including on cancellation.
		LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), luminanceCorrectionState, false);
		try {
			final DisplayResponseFunction drf = new DisplayResponseFunction();
			drf.setLuminanceCorrectionState(luminanceCorrectionState);
			drf.setDate(new Date());

			// The TreeSet orders the greylevels by their natural ordering and drops duplicates, so
			// first() is the smallest color of each pass.
			SortedSet<ColorValueMonochrome> colorsToMeasure = new TreeSet<ColorValueMonochrome>(ColorValueMonochrome.createList(graylevels));

			boolean finished = false;
			do {
				for (final ColorValueMonochrome color : colorsToMeasure) {
					// Cancellation is checked before each greylevel. On cancellation the finally
					// block still restores the correction state.
					cancelHook();

					final LuminanceValue luminanceValue;
					// The first color of the current set is measured as a full-screen minimum with
					// a longer timeout, not as a square on the surround. In a re-measurement pass
					// this is the smallest invalid color, not necessarily the first greylevel of
					// the ramp.
					if (color.equals(colorsToMeasure.first())) {
						luminanceValue = ringBufferMinMeasurement(color);
					} else {
						luminanceValue = measureSquare(color, surroundColor);
					}

					// The progress message shows the greylevel converted to 8-bit depth, together
					// with its measured luminance.
					progressSupport.increment(new StringBuilder("DDL ").append(color.toBitDepth(8)).append(": ").append(luminanceValue).toString());
					drf.put(color, luminanceValue);
				}

				/*
				 * Validate dirty drf.
				 */
				final SortedSet<ColorValueMonochrome> invalidColors = getLuminanceFunctionValidator(drf).getInvalidKeys();

				/*
				 * If the same colors are still invalid, measuring them again
				 * will not help, so we leave the loop. Otherwise only the
				 * invalid colors are measured again.
				 */
				if (Arrays.equals(colorsToMeasure.toArray(), invalidColors.toArray())) {
					finished = true;
				} else {
					colorsToMeasure = invalidColors;
				}
			} while (!finished && !colorsToMeasure.isEmpty());

			// measure the red, green and blue responses on color setups
			if (isColorMeasurementEnabled()) {
				measureColorResponse(drf);
				// The RGB ramp is verified only after all three responses have been set.
				getLuminanceFunctionValidator(drf).verifyRGBRamp();
			}

			// The assertion only runs when assertions are enabled. It holds because each greylevel
			// key is stored once and re-measurements replace existing keys.
			assert (drf.size() == graylevels) : String.format("Expected drf to have size of %s, but was only %s!", graylevels, drf.size());

			// finally add surround color used for the measurement
			drf.setSurroundColorValue(surroundColor);

			return drf;
		} finally {
			/*
			 * Restore correction state on monitor.
			 */
			LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), savedLuminanceCorrectionState, false);
		}
	}

	private DisplayResponseFunctionMeasurementValidator getLuminanceFunctionValidator(final DisplayResponseFunction displayResponseFunction) {
		return new DisplayResponseFunctionMeasurementValidator(displayResponseFunction);
	}

	private ResultListener<ColorValueMonochrome> getSurroundColorListener() {
		return surroundColorListener;
	}

	private int getSurroundPercentage() {
		// The value 20 is passed to the surround adjustment sub job on CRT monitors.
		return 20;
	}

	@Deprecated
	private final void logDetailedDisplayResponse(final DisplayResponseFunction displayResponseFunction) {
		try {
			// With 17 greylevels the step is 256 / 16 = 16, so i runs 0, 16, …, 240. With 256
			// greylevels the step is 1.
			final int stepWidth = 256 / (displayResponseFunction.size() - 1);
			LogHelper.info(this, "Red");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(i, 0, 0), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				// Locale.ENGLISH keeps '.' as the decimal separator, so the comma-separated X,Y,Z
				// columns stay unambiguous.
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Red+Green");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(i, i, 0), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Red+Blue");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(i, 0, i), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Green");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(0, i, 0), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Green+Blue");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(0, i, i), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Blue");
			LogHelper.info(this, "X,Y,Z");
			for (int i = 0; i <= 255; i += stepWidth) {
				final LuminanceValue lum = measureSquare(new ColorValueRGB(0, 0, i), surroundColor);
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(lum);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "White");
			LogHelper.info(this, "X,Y,Z");
			for (Iterator<LuminanceValue> iter = displayResponseFunction.getLuminanceValueIterator(); iter.hasNext();) {
				LuminanceValue luminanceValue = iter.next();
				final BigDecimal[] xyz = LuminanceValueConverter.toXYZ(luminanceValue);
				LogHelper.info(this, String.format(Locale.ENGLISH, "%.3f,%.3f,%.3f", xyz[0].floatValue(), xyz[1].floatValue(), xyz[2].floatValue()));
			}
			LogHelper.info(this, "Monitor:,%s", getMonitorInfo());
			LogHelper.info(this, "Measurement Device:,%s", getMeasurementDevice().getMeasurementDeviceInfo());
		} catch (final ResourceException e) {
			// A ResourceException is logged and not rethrown, so this logging never aborts the
			// caller.
			LogHelper.error(this, e, "Error during logDetailedDisplayResponse. This should not happen but can be ignored");
		}
	}

	private LuminanceValue ringBufferMeanMeasurement(final ColorValue colorValue) throws ResourceException, MeasurementException {
		// The buffer holds the last 3 readings, taken every second for up to 15 seconds, until
		// they agree within the tolerance.
		final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		final int timeoutInMillis = 15000;
		final int intervalInMillis = 1000;
		final Tolerance tolerance = new PercentalTolerance(Double.valueOf(0.25));
		drawSquare(colorValue, surroundColor);
		final RingBufferMeasurement<LuminanceValue> rbm = new RingBufferMeasurement<LuminanceValue>(timeoutInMillis, intervalInMillis, tolerance,
				new MDevMeasurementValueProvider(getMeasurementDevice()), ringBuffer);
		try {
			rbm.measure();
		} catch (NoStableMeasurementException e) {
			/*
			 * fall back to the mean of the values collected so far.
			 */
			LogHelper.warn(this, e, "Will return the min luminance value of %s.", ringBuffer);
		}
		// If no stable reading was reached, the mean of whatever readings the buffer holds is
		// returned.
		return ringBuffer.getMeanLuminanceValue();
	}

	private LuminanceValue ringBufferMinMeasurement(final ColorValue colorValue) throws ResourceException, MeasurementException {
		// The minimum measurement allows up to 30 seconds and uses a tolerance of 1, compared with
		// 15 seconds and 0.25 for the mean measurement.
		final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		final int timeoutInMillis = 30000;
		final int intervalInMillis = 1000;
		final Tolerance tolerance = new PercentalTolerance(Integer.valueOf(1));
		drawSquare(colorValue, surroundColor);
		final RingBufferMeasurement<LuminanceValue> rbm = new RingBufferMeasurement<LuminanceValue>(timeoutInMillis, intervalInMillis, tolerance,
				new MDevMeasurementValueProvider(getMeasurementDevice()), ringBuffer);
		try {
			rbm.measure();
		} catch (final NoStableMeasurementException e) {
			/*
			 * fall back to the minimum of the values collected so far.
			 */
			LogHelper.warn(this, e, "Will return the min luminance value of %s.", ringBuffer);
		}
		// If no stable reading was reached, the smallest reading collected so far is returned.
		return rbm.getRingBuffer().getMinValue();
	}
}
