package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.measurement.LuminanceMeasurementBreakCondition;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.BacklightSensor4CalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.quality.job.JobFineTuneRegister;

import java.util.concurrent.CancellationException;

/**
 * Contains a generic implementation of all necessary functionality to calibrate
 * backlight sensors of type BacklightSensor4.
 * 
 */
public abstract class AbstractJobCalibrateBacklightSensor4<MONITOR extends LcdMonitor>
				extends AbstractQualityJob<MONITOR, BacklightSensor4CalibrationData> {

	/**
	 * Passed to the fine-tune job as its time argument; it is not used anywhere else in this
	 * class.
	 */
	protected static final int TIME_FOR_FINETUNE_BL = 210;

	private LuminanceValue adaptedLuminanceSetPoint;

	private BacklightSensor4CalibrationData calibrationData;
	private final BacklightSensor4CalibrationSetting setting;

	public AbstractJobCalibrateBacklightSensor4(MONITOR monitor,
					PatternGenerator patternGenerator,
					MeasurementDevice measurementDevice,
					ResultListener<BacklightSensor4CalibrationData> resultListener,
					BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting, ProgressListener... listeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, listeners);

		Verify.notNull("setting", backlightSensor4CalibrationSetting);
		setting = backlightSensor4CalibrationSetting;
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {
		// nothing to do here
	}

	/**
	 * Find the desired register value that leads to a specified ePot value.
	 * 
	 * @param ePotRegister
	 *            the register used for adjusting the ePot value
	 * @param callback
	 *            the search callback
	 * @return the register value the callback found leads to a specified ePot
	 *         value
	 * @throws ResourceException
	 */
	public final Integer findRegisterValueForEpotMax(
					NumberRegister ePotRegister,
					BinarySearchCallback<Integer> callback) throws ResourceException,
					Exception {
		// The search target is the configured maximum sensitivity. It is null when the setting has
		// none.
		JobFindRegisterValueForEpotMax job = new JobFindRegisterValueForEpotMax(
						getEPotMax(), ePotRegister, callback, getMonitor(),
						getPatternGenerator(), getProgressSupport()
										.asProgressListener());
		return job.call();
	}

	/**
	 * Find a suitable setPoint for adapted luminance.
	 * 
	 * @return setPoint that results in a previously defined adapted luminance.
	 * @throws ResourceException
	 */
	public final Integer findSetPointForAdaptedLuminance()
					throws ResourceException, Exception {
		// search the whole register range
		NumberRegister register = getBacklightControlValueRegister();
		// The coarse search drives the backlight control value toward half the configured
		// luminance, not the full set point.
		BinarySearchInteger setPointSearch = new BinarySearchInteger(
						new SetPointSearchCallbackCoarse(
										getBacklightControlValueRegister(),
										getAdaptedLuminanceSetPoint()));

		// propagate progress and set progress to 15
		ProgressSupport progressSupport = getProgressSupport();
		// Progress reaches 15 here, then 75 at fine-tuning and 85 at sensitivity adjustment. Keep
		// these steps in that order so progress only rises.
		progressSupport.progress(15, "Approximating SetPoint...");
		return setPointSearch.search(register.getMinValue().intValue(),
						register.getMaxValue().intValue(),
						progressSupport.asProgressListener());
	}

	/**
	 * Finetunes the SetPoint with the accuracy needed for Backlight Sensor 4
	 * tuning.
	 * 
	 * @return the tuned SetPoint
	 * @throws ResourceException
	 * @throws Exception
	 */
	public final Integer finetuneSetPointForAdaptedLuminance()
					throws ResourceException, Exception {

		// Fine-tuning uses a combined 0.2/0.3 tolerance, the same one used by
		// measureStableLuminanceValue.
		getProgressSupport().progress(75, "Fine-tuning SetPoint");
		// do adaptions to finetune the start value
		JobFineTuneRegister jobFineTuneRegister = new JobFineTuneRegister(
						getMonitor(), getPatternGenerator(),
						getMeasurementDevice(), TIME_FOR_FINETUNE_BL,
						getBacklightControlValueRegister(),
						getAdaptedLuminanceSetPoint(), new CombinedTolerance(
										Double.valueOf(0.2), Double.valueOf(0.3)),
						null, getProgressSupport().asProgressListener());
		return jobFineTuneRegister.call();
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
	protected final BacklightSensor4CalibrationData doCall0()
					throws ResourceException, MeasurementException, Exception {

		runSubJobs();

		// Read before anything changes, so that a cancellation can put the sensitivity register
		// back.
		int prevSensitivity = getBacklightSensorSensitivityRegister().getValue().intValue();

		// Gamma correction is off during calibration. The returned LUT is reactivated in the
		// finally block, but only when it is non-null.
		LutIdentifier lutIdentifier = LutAccessHelper.disableGct(getMonitor());

		long start = System.currentTimeMillis();
		// save backlight regulation
		Boolean prevRegulationValue = null;
		try {
			prevRegulationValue = Boolean.valueOf(
							((LcdMonitor) getMonitor()).setBacklightControlEnabled(false));

			// To measure sensor values we need a (big) white area on screen.
			// No given information can be used on which pattern is actually
			// displayed so we must enforce it, else BacklightSensor adjustment can
			// easily ended with wrong sensor ePot value.
			getPatternGenerator().draw(
							new TpSquare(ColorValue.WHITE, ColorValue.BLACK));
			// The coarse value is only logged. The fine-tune job receives no start value from
			// here.
			long coarseSetpoint = findSetPointForAdaptedLuminance().intValue();
			// Cancellation is checked between each long phase, so an abort does not start the next
			// search.
			cancelHook();
			LogHelper.debug(this, "Coarse setPoint = %s", coarseSetpoint);
			// apply luminance control value to monitor
			getCalibrationData().setBacklightControlValue(
							finetuneSetPointForAdaptedLuminance().longValue());
			cancelHook();

			// The search writes the sensitivity register and reads the sensor register until the
			// reading meets the maximum allowed value.
			NumberRegister register = getBacklightSensorSensitivityRegister();
			EPotSearchCallback callback = new EPotSearchCallback(
							getBacklightSensorSensitivityRegister(),
							getBacklightSensorRegister(), getEPotMax());
			getProgressSupport().progress(85, "Adjusting sensor sensitivity.");
			getCalibrationData().setBacklightSensorSensitivityValue(
							findRegisterValueForEpotMax(register, callback).longValue());
			cancelHook();

			// get finetuned sensor value
			Integer sensorValue = getBacklightSensorRegister().getValue().intValue();

			// apply luminance control value and ePot value to calibration data
			// object
			getCalibrationData().setBacklightSensorLuminanceSetPoint(
							getAdaptedLuminanceSetPoint());

			// A sensor value outside [min, max] throws MeasurementException. finishCalibration is
			// then skipped, although the earlier data fields are already set.
			Verify.range("sensorValue", getEPotMin(), getEPotMax(), sensorValue,
							MeasurementException.class);
			getCalibrationData().setBacklightSensorValue(sensorValue.longValue());

			// Runs only after every common field has been set on the calibration data.
			finishCalibration();
			LogHelper.info(this, "Adjusting backlight sensor took %sms",
							Long.valueOf(System.currentTimeMillis() - start));
		} catch (CancellationException ex) {
			// resets Value
			getBacklightSensorSensitivityRegister().setValue((long) prevSensitivity);
			throw ex;
		} finally {
			// reset regulation value
			if (prevRegulationValue != null) {
				((LcdMonitor) getMonitor()).setBacklightControlEnabled(
								prevRegulationValue.booleanValue());
			}

			if (lutIdentifier != null) {
				lutIdentifier.activate();
			}
		}
		return getCalibrationData();
	}

	/**
	 * template method to be implemented by subclasses in order to finish their
	 * calibration. Defined here to be called after common calibration steps. All
	 * calibration data provided by the
	 * {@link #getCalibrationData()} method is ready at the time this method is
	 * called but not as yet stored to the compound.
	 */
	protected abstract void finishCalibration() throws MeasurementException,
					ResourceException, Exception;

	/**
	 * Returns backlight control value register instance.
	 */
	protected final NumberRegister getBacklightControlValueRegister()
					throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
	}

	/**
	 * Returns the backlight sensor register instance.
	 */
	protected final NumberRegister getBacklightSensorRegister() throws ResourceException {
		return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE);
	}

	/**
	 * Returns backlight sensor sensitivity register instance.
	 */
	protected final NumberRegister getBacklightSensorSensitivityRegister() throws ResourceException {
		return getMonitor().getNumberRegister(
						RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY);
	}

	/**
	 * Returns the calibration data object, creating it on first access.
	 */
	protected final BacklightSensor4CalibrationData getCalibrationData() {
		// Created on first use, so every caller works on the same instance.
		if (calibrationData == null) {
			calibrationData = new BacklightSensor4CalibrationData();
		}
		return calibrationData;
	}

	/**
	 * Returns null when the setting has no maximum. Long.intValue keeps only the low 32 bits, so
	 * larger values wrap.
	 */
	protected final Integer getEPotMax() {
		Long value = getSetting().getMaximumAllowedSensitivityValue();
		return value != null ? Integer.valueOf(value.intValue()) : null;
	}

	@Override
	protected void initSubJobs() throws ResourceException {
		// nothing to do
	}

	protected final LuminanceValue measureStableLuminanceValue() throws MeasurementException,
					ResourceException {
		assertMeasurementModeEnabled();
		// On NoStableMeasurementException, the newest of up to 5 buffered readings is returned
		// instead of failing.
		LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(5);
		try {
			return getMeasurementDevice().ringBufferMeasure(40000, 1000,
							new CombinedTolerance(Double.valueOf(0.2), Double.valueOf(0.3)),
							ringBuffer);
		} catch (NoStableMeasurementException ex) {
			LuminanceValue lastValue = ringBuffer.getLastValue();

			LogHelper.warn(this, ex, "Using last measured value [%s]!", lastValue);

			return lastValue;

		}
	}

	private LuminanceValue getAdaptedLuminanceSetPoint() {
		if (adaptedLuminanceSetPoint == null) {
			// Computed once as half the configured set point, for example 200 cd/m² gives 100
			// cd/m².
			adaptedLuminanceSetPoint = new LuminanceValue(getSetting().getLuminanceSetPoint()
							.getCandelas() / 2.0);
		}
		return adaptedLuminanceSetPoint;
	}

	private Integer getEPotMin() {
		Long value = getSetting().getMinimumAllowedSensitivityValue();
		return value != null ? Integer.valueOf(value.intValue()) : null;
	}

	private BacklightSensor4CalibrationSetting getSetting() {
		return setting;
	}

	/**
	 * Binary-search callback: each step writes a candidate to the ePot register, then reads the
	 * sensor register until its readings are stable.
	 */
	protected final class EPotSearchCallback implements BinarySearchCallback<Integer> {

		private final NumberRegister ePotRegister;
		private final Integer expectedValue;
		private final NumberRegister sensorRegister;

		protected EPotSearchCallback(NumberRegister ePotRegister,
						NumberRegister sensorRegister, Integer expectedValue) {
			this.ePotRegister = ePotRegister;
			this.sensorRegister = sensorRegister;
			this.expectedValue = expectedValue;
		}

		@Override
		public double getExpectedResultValue() {
			return expectedValue.doubleValue();
		}

		@Override
		public double getResultValue() throws MeasurementException {
			// A result counts as stable when the 7-slot ring buffer agrees within an absolute
			// tolerance of 4 sensor counts.
			RingBufferMeasurement<Integer> rbm = new RingBufferMeasurement<Integer>(
							20000, 400, new AbsoluteTolerance(Integer.valueOf(4)), new MeasurementValueProvider<Integer>() {

								@Override
								public Integer measure() throws MeasurementException {
									try {
										// ResourceException is wrapped so it fits the
										// MeasurementException contract.
										return sensorRegister.read().intValue();
									} catch (ResourceException ex) {
										throw new MeasurementException(ex);
									}
								}
							}, new NumberRingBuffer(7)

							);
			return rbm.measure().doubleValue();
		}

		@Override
		public void setValue(Integer value) throws ResourceException {
			ePotRegister.write(value.longValue());
		}
	}

	private final class SetPointSearchCallbackCoarse implements BinarySearchCallback<Integer> {

		private LuminanceMeasurementBreakCondition breakConditionProvider;
		private final NumberRegister ePotRegister;
		private final LuminanceValue expectedValue;
		private final int ringBufferMeasurementTimeout;

		private SetPointSearchCallbackCoarse(NumberRegister ePotRegister,
						LuminanceValue expectedValue) {
			this.ePotRegister = ePotRegister;
			this.expectedValue = expectedValue;
			// Timeout in milliseconds, taken from a property. The fallback is 180000 ms.
			this.ringBufferMeasurementTimeout = DTProperties.getIntProperty(
							PropertyKey.CalibrateBacklightSensor4.SET_POINT_RING_BUFFER_MEASUREMENT_TIMEOUT_MS,
							null, 180000); // default is 3 minutes
		}

		@Override
		public double getExpectedResultValue() {
			return expectedValue.getCandelas();
		}

		@Override
		public double getResultValue() throws ResourceException {
			// Three readings within 5 percent count as stable. On timeout, the newest buffered
			// reading is used.
			final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
			try {

				return getMeasurementDevice().ringBufferMeasure(
							ringBufferMeasurementTimeout, 500,
							new PercentalTolerance(Integer.valueOf(5)),
							ringBuffer, getBreakConditionProvider().toArray()).getCandelas();
			} catch (NoStableMeasurementException ex) {
				LuminanceValue lastValue = ringBuffer.getLastValue();

				LogHelper.warn(this, ex,
								"A timeout occured while searching the "
												+ "SetPointForAdaptedLuminance. This should not occur"
												+ " and can lead to heavy delaly!\nUsing last measured "
												+ "value [%s]!", lastValue);
				return lastValue.getCandelas();
			} catch (MeasurementException ex) {
				LogHelper.error(this, ex,
								"error problem during the measurement thrown from MdevMeasurementValueProvider ");
				// Falls back to a single unbuffered measurement. If that also fails, the exception
				// propagates out of the search.
				return getMeasurementDevice().measure().getCandelas();
			}
		}

		/**
		 * {@inheritDoc}The call of this method will block for 100 ms to ensure that
		 * the e-pot register will receive an acceptable value.
		 */
		@Override
		public void setValue(Integer value) throws ResourceException,
						InterruptedException {
			ePotRegister.write(value.longValue());

			// should be avoid that the write call of the previous position is
			// still in progress and would overwrite the command to the new
			// position.
			Thread.sleep(100);
		}

		private LuminanceMeasurementBreakCondition getBreakConditionProvider() {
			if (breakConditionProvider == null) {
				breakConditionProvider = new LuminanceMeasurementBreakCondition(expectedValue);
			}
			return breakConditionProvider;
		}
	}
}
