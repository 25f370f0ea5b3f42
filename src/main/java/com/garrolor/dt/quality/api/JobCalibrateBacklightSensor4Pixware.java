package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.setting.BacklightSensor4CalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

/**
 * Pixware variant. After the sensitivity search it derives the backlight max and min registers and
 * copies the sensitivity into the EEPROM register.
 */
public class JobCalibrateBacklightSensor4Pixware extends AbstractJobCalibrateBacklightSensor4<PixwareMonitor> {
	
	// constructor
	
	public JobCalibrateBacklightSensor4Pixware(final PixwareMonitor monitor,
			final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice,
			final ResultListener<BacklightSensor4CalibrationData> resultListener,
			final BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting,
			final ProgressListener... progressListeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, backlightSensor4CalibrationSetting, progressListeners);
	}
	
	// protected methods
	
	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 220;
	}
	
	/**
	 * Order matters here. The max value is taken from the sensor before the control value is
	 * lowered (for example, a reading of 1500 gives a max of 3000). Only then is the control set
	 * to its minimum, so the min value is the sensor's background reading. The sensitivity
	 * register must return a Long for the EEPROM write cast.
	 */
	@Override
	protected final void finishCalibration() throws MeasurementException, ResourceException {
		// BACKLIGHT MAX VALUE = backlight sensor value * multiplication factor
		getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_MAX_VALUE).setValue(getBacklightSensorRegister().getValue().longValue() * 2);
		
		// set backlight control value to its minimum
		getBacklightControlValueRegister().setValue(getBacklightControlValueRegister().getMinValue());
		
		// measure sensor's background value for BACKLIGHT MIN VALUE, then write value into register
	    getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_MIN_VALUE).setValue(measureStableSensorValue().longValue());
		
		// set sensor sensitivity register value
		
		getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM).write(getBacklightSensorSensitivityRegister().getValue());
	}
	
	// private methods
	
	/**
	 * This method reads the backlight sensor value every 200ms, keeping the last 10 values, until they are stable or 60s have passed. If no stable
	 * measurement was reached, the mean of the buffered values is returned.
	 * 
	 * @return the stable sensor value, or the mean if no stable value was reached
	 * @throws MeasurementException
	 */
	private Integer measureStableSensorValue() throws MeasurementException {
		// The buffer holds the 10 most recent readings. It is created outside the try because the
		// fallback mean reads it after a failed measurement.
		final RingBuffer<Integer> rb = new NumberRingBuffer<Integer>(10);
		try {
			// Parameters are a 60000 ms limit, 200 ms between reads (at most about 300 reads) and
			// zero absolute tolerance, so the buffered readings must not differ at all to count as
			// stable.
			final RingBufferMeasurement<Integer> rbm = new RingBufferMeasurement<Integer>(60000, 200, new AbsoluteTolerance(0), new MeasurementValueProvider<Integer>() {
				
				@Override
				public Integer measure() throws MeasurementException {
					try {
						return getBacklightSensorRegister().read().intValue();
					} catch (final ResourceException e) {
						// Register failures are turned into MeasurementException. This is not
						// caught below, so it aborts finishCalibration instead of falling back to
						// the mean.
						throw new MeasurementException(e);
					}
				}
			}, rb);
			return rbm.measure().intValue();
		} catch(final NoStableMeasurementException e) {
			LogHelper.warn(JobCalibrateBacklightSensor4Pixware.this, "Couldn't measure stable sensor value, returning mean.");
			// The fallback is the mean of whatever readings the buffer holds, truncated by
			// intValue; for example, alternating 10 and 11 gives 10.5, which becomes 10.
			return rb.getMean().intValue();
		}
	}
	
}
