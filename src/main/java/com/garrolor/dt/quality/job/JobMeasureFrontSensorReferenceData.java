/*
 * Builds reference data that pairs, for each grey level, the luminance from an external
 * measurement device with the monitor's ambient-corrected front sensor reading. For each colour
 * the sensor window is set to that level and a square on the default surround is measured. The
 * front-sensor pattern generator then shows a matching square while the sensor is read.
 * stopMeasurements lets another caller end the loop early and get what has been collected. The
 * sensor window is set back to black in every case.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.FrontSensorReferenceData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorWindowPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.Collection;
import java.util.List;

public class JobMeasureFrontSensorReferenceData extends
		AbstractFrontSensorMeasurementJob<HiresLCD, FrontSensorReferenceData> {

	private FrontSensorWindowPatternGenerator frontSensorPatternGenerator;
	private final int sensorWindowWidth;
	/**
	 * Set by stopMeasurements, reset at the start of doCall0, and checked before each colour.
	 */
	private boolean stopped;
	private final ColorValueMonochrome surroundColor = DisplayResponseFunction.DEFAULT_SURROUND_COLOR;

	public JobMeasureFrontSensorReferenceData(final HiresLCD monitor, final Collection<ColorValueMonochrome> colorValues, final int sensorWindowWidth, final MeasurementDevice measurementDevice, final ResultListener<FrontSensorReferenceData> resultListener, final ProgressListener...progressListeners) {
		super(monitor, null, colorValues, measurementDevice, resultListener, progressListeners);
		this.sensorWindowWidth = sensorWindowWidth;
	}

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

	public final void stopMeasurements() {
		stopped = true;
	}

	@Override
	protected final List<ColorValueMonochrome> createDefaultColorValues() {
		return ColorValueMonochrome.createList(256);
	}

	@Override
	protected final FrontSensorReferenceData doCall0() throws Exception {
		stopped = false;
		// Applies the width given to the constructor before any reading, so the ambient offset and
		// every sensor value are taken with it.
		setSensorWindowWidth(getSensorWindowWidth());
		try {
			// One progress step more than the number of colours.
			getProgressSupport().setMaxValue(getColorValues().size() + 1);
			final double ambientLightOffset = measureAmbientLightOffset();

			final Integer sensorSensitivity;
			// Sensitivity is stored only when the monitor has the sensitivity register; otherwise
			// the data records null.
			if (getMonitor().hasRegister(RegisterIdent.FRONT_SENSOR_SENSITIVITY)) {
				sensorSensitivity = getMonitor().getFrontSensor().getSensitivity();
			} else {
				sensorSensitivity = null;
			}
			final FrontSensorReferenceData referenceData = new FrontSensorReferenceData(getSensorWindowWidth(), sensorSensitivity);

			for (final ColorValueMonochrome colorValue : getColorValues()) {
				// A stop request breaks out before the next colour, so the returned data holds
				// only the colours already measured.
				if (stopped) {
					break;
				}

				getMonitor().getFrontSensor().setWindowColorValue(colorValue);

				// Measure luminance
				final LuminanceValue luminanceValue = measureSquare(colorValue, surroundColor);
				// Measure and correct sensor value
				final double sensorValue = correctSensorValue(measureSensorValue(colorValue), ambientLightOffset);
				// Create statistics entry
				referenceData.add(colorValue,sensorValue,luminanceValue);
			}

			return referenceData;
		} finally {
			// Restores a black sensor window whether the loop finished, was stopped or threw.
			getMonitor().getFrontSensor().setWindowColorValue(ColorValue.BLACK, true);
		}
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// Two seconds per colour, for example 512 seconds for 256 colours.
		return 2 * getColorValues().size();
	}

	@Override
	protected final void initSubJobs() {
		//noop
	}

	/**
	 * Created on first use and then reused for every colour.
	 */
	private FrontSensorWindowPatternGenerator getFrontSensorPatternGenerator() throws ResourceException {
		if (frontSensorPatternGenerator == null) {
			frontSensorPatternGenerator = getMonitor().createFrontSensorWindowPatternGeneratorProvider().getFrontSensorWindowPatternGenerator();
		}

		return frontSensorPatternGenerator;
	}

	private int getSensorWindowWidth() {
		return sensorWindowWidth;
	}

	/**
	 * Shows a square of the given colour through the front-sensor pattern generator and switches
	 * it to measure state for the reading. The finally block hides it again, even when the reading
	 * fails.
	 */
	private double measureSensorValue(final ColorValueMonochrome colorValue) throws ResourceException, MeasurementException {
		getFrontSensorPatternGenerator().draw(new TpSquare(colorValue));
		getFrontSensorPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
		try {
			return measureSensorValue();
		} finally {
			getFrontSensorPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		}
	}

}
