/*
 * Collects a snapshot of a monitor's backlight through its registers alone. It holds the
 * brightness register and a stabilised reading of the backlight sensor register. It also holds the
 * backlight's stable time and, when the monitor has one, the control register's range and current
 * value. Neither a measurement device nor a pattern generator is passed to the base class or
 * required. The sensor reading repeats register reads until a ring buffer settles, and falls back
 * to an average when it does not.
 */
package com.garrolor.dt.quality.job;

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
import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.util.List;

public class JobMeasureBacklightState extends AbstractQualityJob<LcdMonitor, BacklightState> {

	// -------------------------------------------------------
	// constructors
	// -------------------------------------------------------
	public JobMeasureBacklightState(final LcdMonitor monitor, final ResultListener<BacklightState> resultListener, final ProgressListener...progressListeners) {
		// The two nulls are the pattern generator and measurement device, matching the two
		// required flags that return false.
		super(monitor, null, null, resultListener, progressListeners);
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
		return false;
	}

	@Override
	protected final BacklightState doCall0() throws MeasurementException, ResourceException {
		/*
		 * get register data
		 */
		final Integer register = Integer.valueOf(getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).getValue().intValue());
		final Integer backlightSensorValue = measureBacklightSensorValue();
		final Backlight backlight = getMonitor().getBacklight();
		// A monitor without a backlight object reports a stabilisation time of 0 ms.
		final long stabilisationTimeInMillis = backlight != null ? backlight.getBacklightStableTimeInMillis() : 0;
		// Monitors without a control register get a state whose three control fields are null.
		if (!getMonitor().hasRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE)) {
			return new BacklightState(register, backlightSensorValue, null, null, null, stabilisationTimeInMillis);
		}

		final NumberRegister controlRegister = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
		return new BacklightState(register,
				backlightSensorValue.intValue(),
					controlRegister.getMinValue().intValue(),
						controlRegister.getMaxValue().intValue(),
							controlRegister.getValue().intValue(),
							stabilisationTimeInMillis);
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// Fixed estimate, independent of how long the sensor takes to settle.
		return 15;
	}

	@Override
	protected final void initSubJobs() {
		// nothing to do
	}

	/**
	 * Reads the sensor register repeatedly into a six-entry ring buffer until the readings agree
	 * within an absolute tolerance of 1.0. If they never settle, the buffered values are averaged
	 * with integer division, which truncates. Example: 100, 101, 103, 99, 100, 102 sum to 605 and
	 * give 100.
	 */
	protected final Integer measureBacklightSensorValue() throws MeasurementException {
		// Check backlight sensor
		final int ringBufferSize = 6;
		final RingBuffer<Integer> buffer = new NumberRingBuffer<Integer>(ringBufferSize);
		final RingBufferMeasurement<Integer> ringBufferMeasurement = new RingBufferMeasurement<Integer>(60000, 500, new AbsoluteTolerance(Double.valueOf(1.0)), new MeasurementValueProvider<Integer>() {

			@Override
			public Integer measure() throws MeasurementException {
				try {
					// ResourceException is wrapped because the provider's measure() declares only
					// MeasurementException.
					return Integer.valueOf(getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE).read().intValue());
				} catch (final ResourceException e) {
					throw new MeasurementException(e);
				}
			}
		}, buffer);

		try {
			return Integer.valueOf(ringBufferMeasurement.measure().intValue());
		} catch (final NoStableMeasurementException e) {
			final List<Integer> sortedBuffer = ringBufferMeasurement.getRingBuffer().getSortedBuffer();
			int sum = 0;
			for (final Integer value : sortedBuffer) {
				sum += value.intValue();
			}
			sum /= sortedBuffer.size();
			LogHelper.info(this, e.getMessage() + " \nUsing average value " + sum + " instead.");
			return Integer.valueOf(sum);
		}
	}
}
