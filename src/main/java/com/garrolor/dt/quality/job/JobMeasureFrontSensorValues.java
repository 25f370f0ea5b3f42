/*
 * Reads the monitor's front sensor for a short list of grey levels and returns the
 * ambient-corrected values keyed by colour, together with the ambient offset. No external
 * measurement device is used. When built with patternGeneratorRequired, the job first shows a
 * small black measurement window on the monitor's screen and hides it at the end. doCall0 sets the
 * sensor window to its default width and measures the ambient offset once. measureSensorValues
 * then sets each colour in the window and records its corrected reading, and the window returns to
 * black afterwards.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.swing.SwingPatternGenerator;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JobMeasureFrontSensorValues extends AbstractFrontSensorMeasurementJob<EizoDtLcd, InternalCalibrationSensorData> {

	// -------------------------------------------------------
	// members and private fields
	// -------------------------------------------------------
	private final boolean patternGeneratorRequired;

	// -------------------------------------------------------
	// constructors
	// -------------------------------------------------------
	public JobMeasureFrontSensorValues(final EizoDtLcd monitor, final boolean patternGeneratorRequired,
										final ResultListener<InternalCalibrationSensorData> resultListener,
											final ProgressListener...progressListeners) throws ResourceException {
		this(monitor, null, patternGeneratorRequired, resultListener, progressListeners);
	}
	public JobMeasureFrontSensorValues(final EizoDtLcd monitor, final Collection<ColorValueMonochrome> colorValues,
										final boolean patternGeneratorRequired,
											final ResultListener<InternalCalibrationSensorData> resultListener,
											final ProgressListener...progressListeners) throws ResourceException {
		// Pattern generator and measurement device are both null: this job reads only the
		// monitor's own sensor.
		super(monitor, null, colorValues, null, resultListener, progressListeners);
		this.patternGeneratorRequired = patternGeneratorRequired;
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
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		// The same flag decides in doCall0 whether a measurement pattern is created.
		return patternGeneratorRequired;
	}

	@Override
	protected final List<ColorValueMonochrome> createDefaultColorValues() {
		// Default grey levels in 8-bit terms, weighted towards the bright end.
		final List<ColorValueMonochrome> list = new ArrayList<ColorValueMonochrome>();
		list.add(ColorValueMonochrome.createFrom8Bit(56));
		list.add(ColorValueMonochrome.createFrom8Bit(184));
		list.add(ColorValueMonochrome.createFrom8Bit(224));
		list.add(ColorValueMonochrome.createFrom8Bit(250));
		list.add(ColorValueMonochrome.createFrom8Bit(255));
		return list;
	}

	@Override
	protected final InternalCalibrationSensorData doCall0() throws Exception {
		PatternGenerator pg = null;
		if (isPatternGeneratorRequiredByThisCallable()) {
			// pg stays null when no pattern is wanted or createPattern finds no usable screen, and
			// the outer finally then has nothing to hide.
			pg = createPattern();
		}

		final FrontSensor frontSensor = getMonitor().getFrontSensor();
		try {
			setSensorWindowWidth(frontSensor.getDefaultWindowWidth());
			try {
				// One progress step more than the number of colours.
				getProgressSupport().setMaxValue(getColorValues().size()+1);

				final double ambientLightOffset = measureAmbientLightOffset();
				return measureSensorValues(ambientLightOffset);
			} finally {
				// The inner finally restores the black sensor window before the outer one hides
				// the pattern, on success and failure alike.
				frontSensor.setWindowColorValue(ColorValue.BLACK, true);
			}
		} finally {
			// cleanup pattern
			if (pg != null) {
				pg.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
			}
		}
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// Fixed estimate regardless of the number of colours.
		return 4;
	}

	@Override
	protected final void initSubJobs() {
		// nothing to do
	}

	// -------------------------------------------------------
	// private methods
	// -------------------------------------------------------
	private PatternGenerator createPattern() throws NoMatchingDisplayFoundException, ResourceException {
		final ScreenIndex deviceId = getMonitor().getDeviceSetting().getScreenIndex();
		// Without an available screen index no window can be placed, so the job goes on without a
		// pattern.
		if (!PlatformFunctions.isScreenIndexAvailable(deviceId)) {
			LogHelper.warn(this, "ScreenIndex %s is not valid!", deviceId);
			return null; // no pg possible
		}
		final Rectangle displayBounds = PlatformFunctions.getRectangleForDisplayNumber(deviceId.getDisplayNumber());
		// The window is one eighth of the display wide and placed in the rightmost eighth. Its
		// height is 100 plus a seventh of the display height, and its top sits six sevenths down.
		// Example: a 1920x1080 display at the origin gives width 240, height 100 + 154 = 254, x
		// 1680 and y 154 * 6 = 924.
		final int chooseRectWidth = displayBounds.width/8;
		final int chooseRectHeight = 100 + displayBounds.height/7;
		final int chooseRectX = displayBounds.x + (7*chooseRectWidth);
		final int chooseRectY = displayBounds.y + ((chooseRectHeight-100)*6);

		final SwingPatternGenerator pg = new SwingPatternGenerator(deviceId, new Rectangle(chooseRectX, chooseRectY, chooseRectWidth, chooseRectHeight));
		// The pattern fills its whole area with black and asks for no colour correction.
		pg.draw(new AbstractTestpattern(TestpatternIdent.MEASURE) {

			private static final long serialVersionUID = 1L;

			@Override
			public void draw(final ExtGraphics graphics) {
				final Rectangle area = graphics.getTestPatternAreaRectangle();
				graphics.drawFilledRect(area.x, area.y, area.width, area.height, ColorValue.BLACK);
			}

			@Override
			public final boolean useColorCorrection() {
				return false;
			}
		});

		// Made visible here and hidden by doCall0's outer finally.
		pg.setPatternGeneratorState(PatternGeneratorState.VISIBLE);

		return pg;
	}

	/**
	 * Stores one corrected sensor value per colour in list order. Unlike the reference-data job
	 * there is no stop flag, so every colour is measured unless an exception ends the loop.
	 */
	private final InternalCalibrationSensorData measureSensorValues(final double ambientLightOffset) throws VerifierException, ResourceException, MeasurementException {
		final InternalCalibrationSensorData statistics = new InternalCalibrationSensorData(ambientLightOffset);
		for (final ColorValueMonochrome colorValue : getColorValues()) {
			getMonitor().getFrontSensor().setWindowColorValue(colorValue);

			// Measure and correct sensor value
			final double sensorValue = correctSensorValue(measureSensorValue(), ambientLightOffset);

			// Create statistics entry
			statistics.put(colorValue,sensorValue);
		}
		return statistics;
	}
}
