/*
 * Records device luminance readings into one DisplayResponseFunction, keyed by the monochrome
 * input value, which is created on first use and then reused. measure stores a single reading,
 * while ringBufferMinMeasurement polls the device into a three-slot ring buffer and stores its
 * minimum. doSetColor draws a square test pattern in the input color and also tints the
 * calibration window. doMeasureColorResponse needs a non-empty function: it measures the three
 * primaries and their three mixes, derives per-channel responses from them and the function's
 * black and white values, and stores those. Validity checks run through a new validator wrapped
 * around that same function.
 */
package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunctionMeasurementValidator;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MDevMeasurementValueProvider;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.radics.calibration.CalibrationWindowBridge;

import java.util.Date;
import java.util.SortedSet;

/**
 * Eine {@link DisplayResponseFunction} wird gemessen mit dem {@link MeasurementDevice}.
 * Abgeglichen wird mittels {@link #getInvalidColorValues()} mit dem Diplay Response
 * der eigenen Klasse.
 */
public class MeasurementDeviceResponseMeasurement extends AbstractColorValueResponseMeasurement<DisplayResponseFunction> implements LuminanceValueMeasurementProvider {
	/**
	 * Assigned only in getDisplayResponseFunction and never reset here, so every measurement
	 * accumulates into the same instance.
	 */
	private DisplayResponseFunction displayResponseFunction;
	private final MeasurementDevice measurementDevice;
	private final PatternGenerator patternGenerator;

	/**
	 * @param colorMeasurementEnabled if true color measurement will be enabled
	 * @param measurementDevice the measurement device
	 * @param patternGenerator the pattern generator
	 */
	public MeasurementDeviceResponseMeasurement(boolean colorMeasurementEnabled, final MeasurementDevice measurementDevice, final PatternGenerator patternGenerator) {
		super(colorMeasurementEnabled);
		this.measurementDevice = measurementDevice;
		this.patternGenerator = patternGenerator;
	}

	/**
	 * @param measurementDevice the measurement device
	 * @param patternGenerator the pattern generator
	 */
	public MeasurementDeviceResponseMeasurement(final MeasurementDevice measurementDevice, final PatternGenerator patternGenerator) {
		// Color measurement is disabled by default.
		this(false, measurementDevice, patternGenerator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final SortedSet<ColorValueMonochrome> getInvalidColorValues() {
		// Because a new validator is built on each call, the returned set reflects the function's
		// contents at the time of the call.
		return getLuminanceFunctionValidator().getInvalidKeys();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DisplayResponseFunction getLuminanceFunction() {
		return getDisplayResponseFunction();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final LuminanceValue measure(final ColorValueMonochrome inputValue) throws ResourceException {
		// The check runs before the device is read, so if it fails nothing is measured or stored.
		verifyColorValueIsSet(inputValue);
		final LuminanceValue luminanceValue = getMeasurementDevice().measure();
		// The reading is stored under inputValue and also returned to the caller.
		getDisplayResponseFunction().put(inputValue, luminanceValue);
		return luminanceValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final LuminanceValue ringBufferMinMeasurement(final ColorValueMonochrome inputValue) throws MeasurementException, ResourceException {
		verifyColorValueIsSet(inputValue);

		// The device is read once a second into a three-slot buffer for at most 30000 ms (30 *
		// 1000), and readings must agree within 1 percent.
		final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		final int timeoutInMillis = 30 * 1000;
		final int intervalInMillis = 1 * 1000;
		final Tolerance tolerance = new PercentalTolerance(1);
		final RingBufferMeasurement<LuminanceValue> rbm = new RingBufferMeasurement<LuminanceValue>(timeoutInMillis, intervalInMillis, tolerance, new MDevMeasurementValueProvider(getMeasurementDevice()), ringBuffer);

		try {
			rbm.measure();
		} catch (final NoStableMeasurementException e) {
			LogHelper.warn(this, e, "Will use the min luminance value of %s.", ringBuffer);
		}

		// rbm.getRingBuffer() is the same buffer that was passed in, so its minimum covers the
		// last readings taken.
		final LuminanceValue luminanceValue = rbm.getRingBuffer().getMinValue();
		getDisplayResponseFunction().put(inputValue, luminanceValue);
		return luminanceValue;
	}

	/**
	 * Misst die Grundfarben Blau, Rot und Grün sowie die Mischfarben Magenta, Cyan und Gelb und
	 * berechnet daraus zusammen mit dem Schwarz- und Weißwert der {@link DisplayResponseFunction}
	 * die einzelnen Farbanteile, die anschließend in der {@link DisplayResponseFunction} gesetzt werden.
	 */
	@Override
	@SuppressWarnings("boxing")
	protected final void doMeasureColorResponse() throws ResourceException, MeasurementException {
		// Black and white come from the function's min and max values, so they must already be
		// there. With assertions disabled, the method returns without measuring anything.
		if (getDisplayResponseFunction().isEmpty()) {
			assert false : "DisplayResponseFunction must be initialized to measure the color response.";
			return;
		}

		// Each call sets the color and then waits until the buffer settles or 15 s pass, so the
		// six readings happen strictly one after another.
		final LuminanceValue measuredBlue = ringBufferMeanMeasurement(ColorValue.BLUE);
		final LuminanceValue measuredRed = ringBufferMeanMeasurement(ColorValue.RED);
		final LuminanceValue measuredGreen = ringBufferMeanMeasurement(ColorValue.GREEN);

		final LuminanceValue measuredRedBlue = ringBufferMeanMeasurement(new ColorValueRGB(255, 0, 255));
		final LuminanceValue measuredGreenBlue = ringBufferMeanMeasurement(new ColorValueRGB(0, 255, 255));
		final LuminanceValue measuredRedGreen = ringBufferMeanMeasurement(new ColorValueRGB(255, 255, 0));

		final LuminanceValue measuredBlack = getDisplayResponseFunction().getMinLuminanceValue();
		final LuminanceValue measuredWhite = getDisplayResponseFunction().getMaxLuminanceValue();

		// Each primary is paired with the mix of the other two: red with cyan (0,255,255), green
		// with magenta (255,0,255) and blue with yellow (255,255,0).
		final LuminanceValue virtualRed = LuminanceValueConverter.calculateColorComponent(measuredRed, measuredGreenBlue, measuredBlack, measuredWhite);
		final LuminanceValue virtualGreen = LuminanceValueConverter.calculateColorComponent(measuredGreen, measuredRedBlue, measuredBlack, measuredWhite);

		final LuminanceValue virtualBlue = LuminanceValueConverter.calculateColorComponent(measuredBlue, measuredRedGreen, measuredBlack, measuredWhite);

		getDisplayResponseFunction().setRedResponse(virtualRed);
		getDisplayResponseFunction().setGreenResponse(virtualGreen);
		getDisplayResponseFunction().setBlueResponse(virtualBlue);

		// Validation runs only after all three channel responses are set.
		getLuminanceFunctionValidator().verifyRGBRamp();
	}

	@Override
	protected final void doSetColor(final ColorValue inputValue) throws ResourceException {
		// The square is drawn with size 10 at the default position, against the superclass's
		// surround color.
		this.getPatternGenerator().draw(new TpSquare(inputValue, getSurroundColor(), 10, AbstractQualityJob.DEFAULT_SQUARE_POSITION));

		// Catching InterruptedException clears the thread's interrupt status, so the finally block
		// sets it again for callers. Any other error while tinting the window is ignored, and the
		// square drawn above still stands as the displayed color.
		boolean interrupted = false;
		try {
			CalibrationWindowBridge.getCalibrationWindow().setWindowColor(inputValue.getColor(ColorDepth._8BIT));
		} catch (final InterruptedException e) {
			interrupted = true;
		} catch (final Exception ex) {
			// Fehler beim Setzen der Fensterfarbe werden ignoriert
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * @return the lazily initialized display response function instance
	 */
	private DisplayResponseFunction getDisplayResponseFunction() {
		// The date, surround color and luminance correction state are captured once, at first
		// access. Later changes to them do not reach the existing function.
		if (this.displayResponseFunction == null) {
			final DisplayResponseFunction drf = new DisplayResponseFunction();
			drf.setDate(new Date());
			drf.setSurroundColorValue(getSurroundColor());
			drf.setLuminanceCorrectionState(getLuminanceCorrectionState());
			this.displayResponseFunction = drf;
		}
		return this.displayResponseFunction;
	}

	/**
	 * @return the luminance function validator
	 * @see DisplayResponseFunctionMeasurementValidator#getInvalidKeys()
	 */
	private DisplayResponseFunctionMeasurementValidator getLuminanceFunctionValidator() {
		return new DisplayResponseFunctionMeasurementValidator(getDisplayResponseFunction());
	}

	/**
	 * @return the measurement device
	 */
	private MeasurementDevice getMeasurementDevice() {
		return this.measurementDevice;
	}

	/**
	 * @return the pattern generator
	 */
	private final PatternGenerator getPatternGenerator() {
		return this.patternGenerator;
	}

	/**
	 * measures the {@code colorValue} as an single color value using a ring buffer
	 *
	 * @param colorValue
	 * @return {@link LuminanceValue}
	 * @throws ResourceException
	 * @throws MeasurementException
	 */
	private LuminanceValue ringBufferMeanMeasurement(final ColorValue colorValue) throws ResourceException, MeasurementException {
		// The color is switched before the buffer is created, so every reading belongs to that
		// color.
		setColorValue(colorValue);

		final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		// These settings are stricter than in ringBufferMinMeasurement: a 15 s timeout and 0.25
		// percent tolerance, against 30 s and 1 percent there.
		final int timeoutInMillis = 15 * 1000;
		final int intervalInMillis = 1 * 1000;
		final Tolerance tolerance = new PercentalTolerance(0.25);
		final RingBufferMeasurement<LuminanceValue> rbm = new RingBufferMeasurement<LuminanceValue>(timeoutInMillis, intervalInMillis, tolerance, new MDevMeasurementValueProvider(getMeasurementDevice()), ringBuffer);

		try {
			rbm.measure();
		} catch (final NoStableMeasurementException e) {
			LogHelper.warn(this, e, "Will return the min luminance value of %s.", ringBuffer);
		}
		// The mean is returned but not stored in the function; only the derived channel responses
		// are stored.
		return ringBuffer.getMeanLuminanceValue();
	}
}
