package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.algos.search.BinarySearch;
import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.NumberRingBufferMeasurement;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorWindowPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a function to automatically measure and set the sensor ranges for the 
 * optical frontsensor of monitors.<br>
 * In the first step, the maximum setting for the backlight is set.<br>
 * In the second step, it is tried to find a value for the voltage regulator for the sensor to
 * deliver a value of at most <code>MAXIMUM_ALLOWED_SENSOR_VALUE</code> for white to prevent
 * clipping.<br>
 * Based on this value, the sensor ranges are calculated, for each range, a lower and a upper bound
 * as well as a correction factor.<br>
 * The correction factor is calculated by measuring two values:
 * <ul>
 * <li>the actual measured value for the range</li>
 * <li>the value that would be measured if the same value would be measured with the reference 
 * value for the maximum range.</li>
 * </ul>
 * The correction factor is the quotient of the two above values, such that for measured value
 * s and correction factor c the corrected value s' is calculated by s' = s * c 
 */
public class JobCalibrateFrontSensorRanges extends AbstractQualityJob<HiresLCD, List<FrontSensorSensitivityRange>> {

	/**
	 * The maximum sensor value that is allowed to be measured with the frontsensor to prevent
	 * clipping
	 */
	private static final int MAXIMUM_ALLOWED_SENSOR_VALUE = 980;
	/**
	 * Created on first use by getColorValueSearchCallback and then reused for every range, always
	 * with the target reading 150.
	 */
	private ColorValueSearchCallback colorValueSearchCallback;
	private final FrontSensorWindowPatternGenerator frontSensorPatternGenerator;

	/**
	 * This class is used to be called by the {@link BinarySearch} class to determine a colorvalue
	 */
	private final class ColorValueSearchCallback implements BinarySearchCallback<ColorValueMonochrome> {

		private final double expectedValue;

		public ColorValueSearchCallback(double expectedValue) {
			this.expectedValue = expectedValue;
		}
		
		@Override
		public double getExpectedResultValue() {
			return expectedValue;
		}

		@Override
		public double getResultValue() throws ResourceException, MeasurementException {
			return measureFrontSensor();
		}

		@Override
		public void setValue(ColorValueMonochrome value) throws ResourceException {
			getFrontSensor().setWindowColorValue(value);			
		}		
	}
	
	/**
	 * This class is used to be called by the {@link BinarySearch} class to determine a valid 
	 * sensitivity value for a given range
	 */
	private final class SensitivitySearchCallback implements BinarySearchCallback<Integer> {

		private final FrontSensor frontSensor;
		private final Integer expectedValue;
		
		public SensitivitySearchCallback(FrontSensor frontSensor, Integer expectedValue) {
			this.frontSensor = frontSensor;
			this.expectedValue = expectedValue;
		}
		
		@Override
		public double getExpectedResultValue() {
			return expectedValue.doubleValue();
		}

		@Override
		public double getResultValue() throws ResourceException, MeasurementException {
			double sensorValue = measureFrontSensor();
			// if the value is higher the expected value, clipping could occur
			// --> return positive infinity to move the search range up
			if (sensorValue > expectedValue) {
				return Double.POSITIVE_INFINITY;
			}

			// Readings at or below the expected value are returned unchanged, so the search can
			// approach 980 from below.
			return sensorValue;
		}

		@Override
		public void setValue(Integer value) throws ResourceException {
			frontSensor.setSensitivity(value);
		}		
	}
	
	/**
	 * Constructor
	 * 
	 * @param monitor the monitor to measure the quality data from
	 * @param patternGenerator the pattern generator
	 * @param frontSensorPatternGenerator the pattern generator for the front sensor window
	 * @param resultListener an optional {@link ResultListener} that is called when the calculation 
	 * result is available
	 * @param progressListeners one or more {@link ProgressListener}s that wants to be notified of
	 * progress events
	 */	
	public JobCalibrateFrontSensorRanges(HiresLCD monitor, PatternGenerator patternGenerator,
			FrontSensorWindowPatternGenerator frontSensorPatternGenerator,
			ResultListener<List<FrontSensorSensitivityRange>> resultListener,
			ProgressListener... progressListeners) {
		// No measurement device is passed; this matches isMeasurementDeviceRequiredByThisCallable
		// returning false.
		super(monitor, patternGenerator, null, resultListener, progressListeners);
		this.frontSensorPatternGenerator = frontSensorPatternGenerator;
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {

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
	protected final List<FrontSensorSensitivityRange> doCall0() throws Exception {
		
		List<FrontSensorSensitivityRange> resultList = new ArrayList<>();
		
		FrontSensor frontSensor = getFrontSensor();
		// Read before setMaxBacklight so that the finally block can write this value back, even on
		// failure.
		int previousBacklightRegister = getBacklightBrightnessRegister().getValue().intValue();
		setMaxBacklight();
		waitForStableBacklightControlValue();
		
		// Adaptation stays off while ranges are measured so that the sensor keeps each sensitivity
		// set here. The finally block switches it back on.
		frontSensor.setSensitivityAdaptationEnabled(false);
		try {
			frontSensor.setWindowWidth(frontSensor.getDefaultWindowWidth());
			// White is drawn only once. Later iterations measure whatever window the previous
			// iteration left, namely the colour found for its lower border. So each range's
			// sensitivity is chosen for the luminance at the lower border of the range above it.
			getFrontSensorPatternGenerator().draw(new TpSquare(ColorValue.WHITE));			
			


			// Assigned in the first iteration (i == 0) and used as the reference for every later
			// range.
			int referenceSensitivity = 0;
			// With 0 ranges, an empty list is written to the sensor. With 1 range, that range is
			// both uppermost and lowermost: factor 1.0, borders 0 to infinity.
			int rangesCount = frontSensor.getDefaultSensitivityRangeCount();
			for (int i = 0; i < rangesCount; i++) {
				
				boolean isUppermostRange = i == 0;
				boolean isLowermostRange = i == rangesCount - 1; 
				
				int sensitivity = findSensitivityValueForCurrentLuminance();
				final double upperBorder;
				double lowerBorder;
				final double conversionFactor;
				
				// for the uppermost range, no conversion factor has to be determined,
				// just set it to 1.0 for all values up to infinity
				if (isUppermostRange) {
					conversionFactor = 1.0;
					referenceSensitivity = sensitivity;
					upperBorder = Double.POSITIVE_INFINITY;
				} else {
					// The same luminance is measured at the reference sensitivity and at this
					// range's sensitivity. The quotient maps this range's readings onto the
					// reference scale.
					frontSensor.setSensitivity(referenceSensitivity);
					double referenceValue = measureFrontSensor();

					frontSensor.setSensitivity(sensitivity);
					double currentSensorValue = measureFrontSensor();
					// Example: reference reading 120 and current reading 960 give a factor of
					// 0.125. A current reading of 0 yields an infinite or NaN factor, not an
					// exception.
					conversionFactor = referenceValue / currentSensorValue;
					// Example: a reading of 960 gives an upper border of 980.
					upperBorder = currentSensorValue + 20; // Add a tolerance of 20
				}
				
				// it does not make sense to search for the lower border, if the range is the
				// lowermost, then simply set the lower border to 0
				if (isLowermostRange) {
					lowerBorder = 0;
				} else {
					// The search changes the window colour until the reading at the current
					// sensitivity is about 150. That colour is then drawn explicitly and measured
					// again.
					ColorValueMonochrome colorValue = findColorValueForLowerBorder();					
					getFrontSensorPatternGenerator().draw(new TpSquare(colorValue));
					lowerBorder = measureFrontSensor();
					// Example: a reading of 150 gives a lower border of 146.
					lowerBorder -= 4; // Subtract a tolerance of 4 to have a minimum overlap
				}

				// Ranges are added from the uppermost (index 0) down to the lowermost.
				resultList.add(new FrontSensorSensitivityRange(sensitivity, lowerBorder, upperBorder, conversionFactor));
			}
			
			// now set the list in the monitor
			frontSensor.setSensitivityRangeList(resultList);
			// Reached only after the whole list has been written; an exception earlier skips both
			// calls.
			getMonitor().invalidateFrontSensorMeasurementMapping();
			
			return resultList;
			
		} finally {
			frontSensor.setSensitivityAdaptationEnabled(true);
			getBacklightBrightnessRegister().setValue((long) previousBacklightRegister);
		}
		
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 20;
	}

	@Override
	protected final void initSubJobs() throws ResourceException {
	}

	/**
	 * Measure the value of the frontsensor. This function might take up to 20 seconds.
	 * If no stable reading is established, the mean value of the last readings is
	 * returned.
	 * 
	 * @return the frontsensor value
	 * @throws MeasurementException if the measurement value provider could not get a value from the monitor
	 * @throws ResourceException 
	 */
	protected final double measureFrontSensor() throws MeasurementException, ResourceException {
			
		// The window is visible only while measuring; the finally block hides it again, even when
		// the measurement throws.
		getFrontSensorPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
		
		try {
	        // Stability is judged over a ring buffer of 7 readings with an absolute tolerance of
	        // 1.
	        RingBufferMeasurement<Double> rbm = new RingBufferMeasurement<Double>(
	        		20000,	        // give up after 20 seconds
	        		400,
	        		new AbsoluteTolerance(1), 
	        		new MeasurementValueProvider<Double>() {
						@Override
						public Double measure() throws MeasurementException {
							try {
								return getFrontSensor().readSensorValue();
							} catch (ResourceException e) {
								// Wrapped because measure() may only throw MeasurementException.
								throw new MeasurementException(e);
							}
						}
					},
					new NumberRingBuffer(7));

	        try {
		        return rbm.measure().doubleValue();
	        } catch (NoStableMeasurementException e) {
	        	LogHelper.warn(this, "could not measure a stable value after 20 seconds. Returning the mean value");
	        	return rbm.getRingBuffer().getMean().doubleValue();
	        }
		} finally {
			getFrontSensorPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		}
	}

	/**
	 * Finds a color value for which the frontsensor delivers the expected value of the
	 * color value search callback. To achieve this result, the binary search
	 * algorithm is used. 
	 * 
	 * @return the color value for the frontsensor
	 * @throws Exception
	 */
	private ColorValueMonochrome findColorValueForLowerBorder() throws Exception {
		
		// Candidates are the 256 monochrome levels, searched with the target reading 150.
		BinarySearch<ColorValueMonochrome> colorValueSearch = new BinarySearch<>(getColorValueSearchCallback());
		return colorValueSearch.search(
				ColorValueMonochrome.createList(256).toArray(new ColorValueMonochrome[256]),
				getProgressSupport().asProgressListener());
	}

	/**
	 * Finds a sensitivity value that will result in the front sensor providing a maximum of
	 * <code>MAXIMUM_ALLOWED_SENSOR_VALUE</code>. To achieve this result, the binary search 
	 * algorithm is used.
	 * 
	 * @return the sensitvity value for the frontsensor
	 * @throws Exception 
	 */
	private int findSensitivityValueForCurrentLuminance() throws Exception {
		SensitivitySearchCallback callback = new SensitivitySearchCallback(getFrontSensor(), MAXIMUM_ALLOWED_SENSOR_VALUE);  
		BinarySearchInteger sensitivityValueSearch = new BinarySearchInteger(callback);
		int result;
		try {
			// The search starts 10 above the register minimum.
			result = sensitivityValueSearch.search(
					getEPotRegister().getMinValue().intValue() + 10, 
					getEPotRegister().getMaxValue().intValue(), true, getProgressSupport().asProgressListener());
		} catch (IllegalStateException e) {
			String msg = String.format("A sensitivity value could not be found for the front "
					+ "sensor to deliver a value below %d for the current luminance.\nThis means "
					+ "that the front sensor will deliver its maximum value for all luminances above "
					+ "that value, which will probably lead to bad results in quality checks!", 
					MAXIMUM_ALLOWED_SENSOR_VALUE);
			getProgressSupport().logMessage(msg);
			LogHelper.error(this, msg);
			// When no sensitivity keeps the reading at or below 980, the maximum register value is
			// used. The failure is logged and the job continues.
			result = getEPotRegister().getMaxValue().intValue();
		}
		return result;		
	}	

	
	private NumberRegister getBacklightBrightnessRegister() throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
	}

	private ColorValueSearchCallback getColorValueSearchCallback() {
		if (colorValueSearchCallback == null) {
			colorValueSearchCallback = new ColorValueSearchCallback(150);
		}
		return colorValueSearchCallback;
	}

	private NumberRegister getEPotRegister() throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.FRONT_SENSOR_SENSITIVITY);
	}
	
	private FrontSensor getFrontSensor() throws ResourceException {
		return getMonitor().getFrontSensor();
	}

	private FrontSensorWindowPatternGenerator getFrontSensorPatternGenerator() {
		return frontSensorPatternGenerator;
	}

	/**
	 * Sets the maximum fitting value to the backlight register of the monitor
	 * 
	 * @throws ResourceException if a problem occurs accessing the monitor
	 */
	private void setMaxBacklight() throws ResourceException {
		
		Backlight backlight = getMonitor().getBacklight();
		// Without a backlight the register is left unchanged, and calibration runs at the current
		// brightness.
		if (backlight != null) {
			int backlightRegisterValue = (int) backlight.getBacklightResponseFunction(null).getMaxRegisterValue();
			getBacklightBrightnessRegister().setValue((long) backlightRegisterValue);
		}
	}	
	
	/**
	 * Waits up to 60 seconds for the control value to settle within 1 percent over 3 values. If it
	 * does not settle, the job continues anyway.
	 */
	private void waitForStableBacklightControlValue() throws ResourceException {
		getProgressSupport().increment("waiting for stable backlight control value...");
		NumberRegister backlightControlRegister = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
		MeasurementValueProvider<Integer> measurementValueProvider = new MeasurementValueProvider<Integer>() {
			
			@Override
			public Integer measure() throws MeasurementException {
				try {
					return backlightControlRegister.getValue().intValue();
				} catch (ResourceException e) {
					throw new MeasurementException(e);
				}
			}
		};
		
		NumberRingBufferMeasurement<Integer> ringBufferMeasurement = new NumberRingBufferMeasurement<>(
				60000, 
				5000, 
				new PercentalTolerance(1), 
				measurementValueProvider, 
				3);
		try {
			ringBufferMeasurement.measure(getProgressSupport().asProgressListener());
		} catch (NoStableMeasurementException e) {
			// okay, can happen, that is not bad at all
		} catch (MeasurementException e) {
			throw new ResourceException(e);
		}
	}
	
}
