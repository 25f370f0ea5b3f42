package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.lang.SystemUtils;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.measurement.LuminanceMeasurementBreakCondition;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.BacklightSensor4CalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.JobFindRegisterValueForEpotMax;
import com.garrolor.dt.quality.job.JobFineTuneRegister;

import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * Calibration job for the backlight sensor of a monitor.
 */
public class JobCalibrateBacklightSensor4 extends AbstractQualityJob<Monitor, BacklightSensor4CalibrationData> {

    /**
     * Time in seconds given to the fine tuning of the backlight.
     */
    protected static final int TIME_FOR_FINETUNE_BL = 210;

    /*
     * Callback for BinarySearch.
     */
    protected static final class EPotSearchCallback implements BinarySearchCallback<Integer> {
        private final Register<Integer> ePotRegister;
        private final Register<Integer> sensorRegister;
        private final Integer expectedValue;

        protected EPotSearchCallback(Register<Integer> ePotRegister, Register<Integer> sensorRegister, Integer expectedValue) {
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
            // The search treats sensor readings as stable within an absolute tolerance of 4
            // counts. This is looser than the zero tolerance used by measureStableSensorValue.
            return RingBufferMeasurement.integerMeasurement(20000, 400, new AbsoluteTolerance(Integer.valueOf(4)), this::measureSensor,
                    7).measure().doubleValue();
        }

        @Override
        public void setValue(Integer value) throws IOException {
            // There is no pause after writing, unlike in the coarse setpoint callback. Any sensor
            // settling has to be absorbed by the ring-buffer measurement in getResultValue.
            ePotRegister.write(value);
        }

        private Integer measureSensor() throws MeasurementException {
            try {
                return sensorRegister.read();
            } catch (IOException e) {
                // The IOException is wrapped so that the reader fits the MeasurementException
                // signature that the measurement supplier expects.
                throw new MeasurementException(e);
            }
        }

    }

    /**
     * Sets the backlightcontrolValue until the measured luminance reaches the given value.
     */
    private final class SetPointSearchCallbackCoarse implements BinarySearchCallback<Integer> {
        /**
         * Created lazily on first measurement and then reused for every step of the same search.
         */
        private LuminanceMeasurementBreakCondition breakConditionProvider;

        /** The reference to the backlight control value register. */
        private final Register<Integer> ePotRegister;

        /** The luminance at which the measurement has to stop. */
        private final LuminanceValue expectedValue;

        private final int ringBufferMeasurementTimeout;

        /**
         * Creates a new backlight setpoint search job callback
         *
         * @param ePotRegister The backlight control value register.
         * @param expectedValue A luminance at which the measurement has to be stopped.
         */
        private SetPointSearchCallbackCoarse(Register<Integer> ePotRegister, LuminanceValue expectedValue) {
            super();
            this.ePotRegister = ePotRegister;
            this.expectedValue = expectedValue;
            // The timeout comes from a system property and defaults to 180000 ms, which is three
            // minutes.
            this.ringBufferMeasurementTimeout = SystemUtils
                    .getIntProperty("quality.api.AbstractJobCalibrateBacklightSensor4.setPointRingBufferMeasurementTimeoutMs", 180000);
        }

        @Override
        public double getExpectedResultValue() {
            return this.expectedValue.getCandelas();
        }

        @Override
        public double getResultValue() throws IOException {
            // A fresh buffer on each call means the timeout fallback below only ever sees values
            // from this measurement.
            LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
            try {
                // The break condition stops measuring once the expected luminance is reached. That
                // makes this search coarse but fast.
                return JobCalibrateBacklightSensor4.this.getMeasurementDevice()
                        .ringBufferMeasure(this.ringBufferMeasurementTimeout, 500,
                                new PercentalTolerance(Double.valueOf(0.05)), ringBuffer, getBreakConditionProvider())
                        .getCandelas();
            } catch (NoStableMeasurementException e) {
                LuminanceValue lastValue = ringBuffer.getLastValue();
                LogHelper.warn(this, e,
                        "A timeout occured while searching the SetPointForAdaptedLuminance. This should not occur and can lead to heavy delaly!%nUsing last measured value [%s]!",
                        lastValue);
                // After a timeout, the search continues with the last buffered value instead of
                // failing.
                return lastValue.getCandelas();
            } catch (MeasurementException e) {
                LogHelper.error(this, e, "error problem during the measurement thrown from MdevMeasurementValueProvider ");
                // For other measurement errors, a single unbuffered measurement is used. If that
                // one throws as well, the exception propagates.
                return JobCalibrateBacklightSensor4.this.getMeasurementDevice().measure().getCandelas();
            }
        }

        @Override
        public void setValue(Integer value) throws IOException {
            this.ePotRegister.write(value);
            try {
                // The 100 ms pause gives the backlight time to follow the new value before it is
                // measured. An interrupt is turned into a cancellation.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ThreadHelper.throwCancellationException("sleep interrupted", e);
            }
        }

        private LuminanceMeasurementBreakCondition getBreakConditionProvider() {
            if (this.breakConditionProvider == null) {
                this.breakConditionProvider = new LuminanceMeasurementBreakCondition(this.expectedValue);
            }
            return this.breakConditionProvider;
        }

    }

    /**
     * Computed once from the setting on first use and then cached.
     */
    private LuminanceValue adaptedLuminanceSetPoint;

    /** The at construction time given calibration data specific quality setting. */
    private final BacklightSensor4CalibrationSetting setting;

    /**
     * Creates a new JobCalibrateBacklightSensor4.
     *
     * @param monitor the monitor instance to be calibrated.
     * @param patternGenerator the patternGenerator instance providing the patterns to be displayed during the
     *            calibration.
     * @param measurementDevice the measurement device to do the measuring steps.
     * @param backlightSensor4CalibrationSetting the at construction time given calibration data specific quality
     *            setting.
     */
    protected JobCalibrateBacklightSensor4(Monitor monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice,
            BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting) {
        super(monitor, patternGenerator, measurementDevice, null);
        // This is only checked when assertions are enabled. Otherwise a null setting fails later,
        // at the first access.
        assert (backlightSensor4CalibrationSetting != null);

        this.setting = backlightSensor4CalibrationSetting;
    }

    @Override
    public final int doGetEstimatedRunningTimeInSeconds() {
        return 240;
    }

    /**
     * The actual calibration routine.
     */
    @Override
    protected final BacklightSensor4CalibrationData doCall0() throws Exception {
        Backlight backlight = this.getMonitor().getBacklight();

        if (backlight == null) {
            // Thrown before any monitor state has been changed, so there is nothing to restore.
            throw new IOException("no backlight available.");
        }

        LutHandler lutHandler = getMonitor().getLutHandler();

        Register<Integer> register = getBacklightSensorSensitivityRegister();

        // Kept so that a cancellation can restore the sensitivity. Read before anything changes,
        // so a failing read leaves the monitor untouched.
        int prevSensitivity = register.getValue().intValue();

        // remember the active lut and disable gct
        LutIdentifier lutIdentifier = lutHandler.getActiveLutIdentifier();
        // The active LUT is remembered here and reactivated in the finally block below. A null
        // identifier means nothing is reactivated.
        lutHandler.disableGct();

        long start = Time.getStartTime();

        // Regulation stays off for the whole calibration. The previous state is restored in
        // finally, once it has been switched off.
        Boolean prevRegulationValue = null;

        BacklightSensor4CalibrationData data = new BacklightSensor4CalibrationData();
        try {
            prevRegulationValue = Boolean.valueOf(backlight.setBacklightControlEnabled(false));

            // Draw a white square on black background
            this.drawSquare(ColorValue.WHITE, ColorValue.BLACK);

            // The coarse search leaves the control register near the target. Fine tuning then
            // works towards the same adapted setpoint within CombinedTolerance(0.002, 0.3).
            int coarseSetpoint = findSetPointForAdaptedLuminance();
            LogHelper.debug(this, "Coarse setPoint = %s", Integer.valueOf(coarseSetpoint));
            // Read the setpoint value and store it to the calibrationdata
            data.setBacklightControlValue(finetuneSetPointForAdaptedLuminance(coarseSetpoint).longValue());

            Register<Integer> sensorRegister = getBacklightSensorRegister();
            // The sensitivity register is searched until the sensor reading matches the maximum
            // allowed sensitivity value, with the backlight at the adapted setpoint.
            EPotSearchCallback callback = new EPotSearchCallback(register, sensorRegister, getEPotMax());
            data.setBacklightSensorSensitivityValue(findRegisterValueForEpotMax(register, callback).longValue());

            Integer sensorValue = sensorRegister.getValue();

            if (sensorValue == null) {
                throw new MeasurementException("sensorvalue must not be null");
            }

            // Set the luminanceSetPoint value that corresponds to the measured backlightSensor value.
            data.setBacklightSensorLuminanceSetPoint(this.getAdaptedLuminanceSetPoint());

            // Validate calibration setting
            // Check if the given setpoints are in the range min <= sensorvalue <= max = eMax
            Integer ePotMin = getEPotMin();
            Integer ePotMax = getEPotMax();

            // A bound that is missing from the setting (null) is simply not checked.
            if (ePotMin != null && ePotMin.intValue() > sensorValue.intValue()) {
                throw new MeasurementException(String.format("sensorvalue=%s must be >= %s", sensorValue, ePotMin));
            }

            if (ePotMax != null && ePotMax.intValue() < sensorValue.intValue()) {
                throw new MeasurementException(String.format("sensorvalue=%s must be <= %s", sensorValue, ePotMax));
            }

            // Finally store the physical sensor measured value to the calibrationdata
            data.setBacklightSensorValue(sensorValue.longValue());

            // Must run after validation, because it programs registers permanently.
            finishCalibration();

            LogHelper.info(this, "Adjusting backlight sensor took %sms", Long.valueOf(Time.getMillisSince(start)));
        } catch (CancellationException e) {
            // Only a cancellation restores the previous sensitivity. Other exceptions pass through
            // without restoring it.
            register.setValue(prevSensitivity);
            throw e;
        } finally {
            // Runs on success and on every failure that happens inside the try block.
            if (prevRegulationValue != null) {
                backlight.setBacklightControlEnabled(prevRegulationValue.booleanValue());
            }
            if (lutIdentifier != null) {
                lutIdentifier.activate();
            }
        }

        return data;
    }

    /**
     * Finds the register value corresponding to the e-pot max for a given register and for a given expected e-pot
     * max value.
     *
     * @param ePotRegister the register
     * @param callback the callback.
     * @return the found register value corresponding to the e-pot max.
     */
    protected final Integer findRegisterValueForEpotMax(Register<?> ePotRegister, BinarySearchCallback<Integer> callback)
            throws Exception {
        // The register must be a NumberRegister, otherwise the cast throws a ClassCastException.
        JobFindRegisterValueForEpotMax job = new JobFindRegisterValueForEpotMax(getEPotMax(), (NumberRegister) ePotRegister, callback,
                this.getMonitor(), this.getPatternGenerator());
        return job.call();
    }

    /**
     * Finishes the calibration by programming the fused register values and the EEPROM register.
     *
     * @throws VerifierException can occur with the call of the backlight sensor register.
     * @throws MeasurementException can occur with the call of the backlight sensor register.
     * @throws IOException can occur with the call of the backlight sensor register.
     */
    protected final void finishCalibration() throws Exception {
        Register<Integer> sensitivityRegister = getBacklightSensorSensitivityRegister();

        // A sensitivity of exactly 128 is never stored. It is raised to 129 before it is copied or
        // programmed.
        if (sensitivityRegister.getValue().intValue() == 128) {
            sensitivityRegister.setValue(129);
        }

        Monitor monitor = this.getMonitor();

        if (monitor.hasRegister(RegisterIdent.BACKLIGHT_MAX_VALUE)) {
            Register<Integer> register = monitor.getRegister(RegisterIdent.BACKLIGHT_MAX_VALUE);
            // The sensor was matched at half the configured luminance, so twice its reading is
            // stored as the maximum. For example, a reading of 300 gives 600.
            register.setValue(Integer.valueOf(getBacklightSensorRegister().getValue().intValue() * 2));
            register.prog();
        }

        if (monitor.hasRegister(RegisterIdent.BACKLIGHT_MIN_VALUE)) {
            NumberRegister controlRegister = (NumberRegister) getBacklightControlValueRegister();
            Long prevControlValue = controlRegister.getValue();
            controlRegister.setValue(controlRegister.getMinValue());
            Register<Integer> register = monitor.getRegister(RegisterIdent.BACKLIGHT_MIN_VALUE);
            try {
                register.setValue(measureStableSensorValue());
            } catch (VerifierException | MeasurementException e) {
                throw new IOException(e);
            } finally {
                controlRegister.setValue(prevControlValue);
            }
            register.prog();
        }

        if (monitor.hasRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM)) {
            Register<Integer> register = monitor.getRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM);
            // The EEPROM copy receives the sensitivity after the 128-to-129 adjustment above.
            register.write(sensitivityRegister.getValue().intValue());
            register.prog();
        }

        sensitivityRegister.prog();

        // The second sensor is only searched if both of its registers exist. Its result is not
        // recorded in the calibration data.
        calibrateSecondBacklightSensor();
    }

    /**
     * Returns the register BACKLIGHT_CONTROL_VALUE.
     *
     * @return the backlight control value register (BACKLIGHT_CONTROL_VALUE).
     */
    private Register<?> getBacklightControlValueRegister() throws IOException {
        return getMonitor().getRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
    }

    /**
     * Returns the register BACKLIGHT_SENSOR_VALUE
     *
     * @return the backlight sensor register (BACKLIGHT_SENSOR_VALUE).
     */
    private Register<Integer> getBacklightSensorRegister() throws IOException {
        return getMonitor().getRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE);
    }

    /**
     * Returns the register BACKLIGHT_SENSOR_SENSITIVITY
     *
     * @return the backlight sensor register (BACKLIGHT_SENSOR_SENSITIVITY).
     */
    private Register<Integer> getBacklightSensorSensitivityRegister() throws IOException {
        return getMonitor().getRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY);
    }

    /**
     * Returns the max eMax value to be used for the searches in the binarySearch.
     *
     * @return the max eMax value to be used for the searches in the binarySearch.
     */
    private Integer getEPotMax() {
        Long value = this.setting.getMaximumAllowedSensitivityValue();
        // The value is narrowed with intValue, so anything outside the int range wraps. Returns
        // null when the setting has no maximum.
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return true;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return true;
    }

    private void calibrateSecondBacklightSensor() throws Exception {
        if (this.getMonitor().hasRegister(RegisterIdent.BACKLIGHT2_SENSOR_VALUE)
                && this.getMonitor().hasRegister(RegisterIdent.BACKLIGHT2_SENSOR_SENSITIVITY)) {
            Register<Integer> epotRegister = this.getMonitor().getRegister(RegisterIdent.BACKLIGHT2_SENSOR_SENSITIVITY);

            EPotSearchCallback callback = new EPotSearchCallback(epotRegister,
                    getMonitor().getRegister(RegisterIdent.BACKLIGHT2_SENSOR_VALUE), this.getEPotMax());
            findRegisterValueForEpotMax(epotRegister, callback);
        }
    }

    /**
     * Tries to find a backlightControlValue that leads to the adaptedLuminance by using a BinarySearch.
     * The coarse variant, which stops as early as possible.
     *
     * @return the found backlightControlValue as a Integer.
     *
     */
    private Integer findSetPointForAdaptedLuminance() throws Exception {
        Register<Integer> register = (Register<Integer>) getBacklightControlValueRegister();
        BinarySearchInteger setPointSearch = new BinarySearchInteger(
                new SetPointSearchCallbackCoarse(register, this.getAdaptedLuminanceSetPoint()));
        NumberRegister numberRegister = ((NumberRegister) this.getBacklightControlValueRegister());
        // The search covers the full range of the register, from its minimum to its maximum.
        return setPointSearch
                .search(new Integer[] { numberRegister.getMinValue().intValue(), numberRegister.getMaxValue().intValue() });
    }

    private Integer finetuneSetPointForAdaptedLuminance(int startValue) throws Exception {
        // Fine tuning may take up to 210 s, which is most of the 240 s running-time estimate.
        JobFineTuneRegister jobFineTuneRegister = new JobFineTuneRegister(this.getMonitor(), this.getPatternGenerator(),
                this.getMeasurementDevice(), TIME_FOR_FINETUNE_BL, (NumberRegister) this.getBacklightControlValueRegister(),
                this.getAdaptedLuminanceSetPoint(), new CombinedTolerance(Double.valueOf(0.002), Double.valueOf(0.3)), null);
        return jobFineTuneRegister.call();
    }

    /**
     * Returns the luminance at which the backlight has to regulate.
     *
     * @return the luminance at which the backlight has to regulate.
     */
    private LuminanceValue getAdaptedLuminanceSetPoint() {
        if (adaptedLuminanceSetPoint == null) {
            // Half of the configured setpoint. For example, 400 cd/m² gives 200 cd/m².
            adaptedLuminanceSetPoint = new LuminanceValue(this.setting.getLuminanceSetPoint().getCandelas() / 2.0);
        }
        return adaptedLuminanceSetPoint;
    }

    /**
     * Returns the min eMin value to be used for the searches in the binarySearch.
     *
     * @return the min eMin value to be used for the searches in the binarySearch.
     */
    private Integer getEPotMin() {
        Long value = this.setting.getMinimumAllowedSensitivityValue();
        return value != null ? Integer.valueOf(value.intValue()) : null;
    }

    /**
     * Measures the current value of the backlight sensor, slowly but in a stable way.
     *
     * @return the measured sensor value.
     * @throws MeasurementException if reading the sensor register fails.
     */
    private Integer measureStableSensorValue() throws MeasurementException {
        // Zero tolerance means the readings must be identical before they count as stable.
        RingBufferMeasurement<Integer> rbm = RingBufferMeasurement.integerMeasurement(60000, 200,
                new AbsoluteTolerance(Integer.valueOf(0)), () -> {
                    try {
                        return getBacklightSensorRegister().read();
                    } catch (IOException e) {
                        throw new MeasurementException(e);
                    }
                }, 10);
        try {
            return rbm.measure().intValue();
        } catch (NoStableMeasurementException e) {
            LogHelper.warn(this, "Couldn't measure stable sensor value, returning mean.");
            // The fallback mean is truncated by intValue, so 100.8 becomes 100.
            return rbm.getRingBuffer().getMean().intValue();
        }
    }

    @Override
    public void cleanUp(boolean abnormalTermination) throws Exception {
        // nothing to clean up
    }

    @Override
    protected void initSubJobs() throws ResourceException {
        // nothing to do.
    }
}
