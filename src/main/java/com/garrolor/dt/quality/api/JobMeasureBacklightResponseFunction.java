package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.algos.search.BinarySearchCallback;
import com.garrolor.dt.commons.algos.search.BinarySearchInteger;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures a backlight response function for each of the given luminance
 * correction states.
 * <p>
 * The result maps each luminance correction state to its measured
 * {@link BacklightResponseFunction}.
 * </p>
 */
public class JobMeasureBacklightResponseFunction extends AbstractQualityJob<LcdMonitor, Map<LuminanceCorrectionState, BacklightResponseFunction>> {

    /**
     * Defaults used when the monitor type sets no property: three samples per buffer, one read per
     * second, and 90 seconds until a stable luminance must be reached.
     */
    private static final int DEFAULT_BUFFER_SIZE = 3;

    private static final int DEFAULT_MEASUREMENT_INTERVAL_IN_MILLIS = 1000;

    private static final int DEFAULT_STABLE_MEASUREMENT_TIMEOUT_IN_MILLIS = 90000;

    /**
     * The property key for accessing the buffer size property.
     */
    public static final String KEY_BUFFER_SIZE = "bufferSize";

    /**
     * The property key for accessing the measurement interval in milliseconds.
     */
    public static final String KEY_MEASUREMENT_INTERVAL_IN_MILLIS = "measurementIntervalInMillis";

    /**
     * The property key for accessing the stable measurement timeout in
     * milliseconds.
     */
    public static final String KEY_STABLE_MEASUREMENT_TIMEOUT_IN_MILLIS = "stableMeasurementTimeoutInMillis";

    /**
     * The backlight brightness register.
     */
    private final NumberRegister backlightRegister;

    /**
     * The size of the ring buffer to use for luminance measurements.
     */
    private int bufferSize;

    /**
     * Decides whether consecutive reads of a backlight register are stable enough. It is used only
     * by the register ring buffer measurements.
     */
    private final Tolerance controlValueStabilityTolerance;

    /**
     * The luminance correction states to calculate the backlight response for.
     */
    private final List<LuminanceCorrectionState> luminanceCorrectionStates;

    /*
     * CHECKSTYLE-OFF
     */

    private final class MaxRegulatedRegisterSearchCallback implements BinarySearchCallback<Integer> {
        private final NumberRegister backlightBrightnessRegister;

        private final NumberRegister backlightControlRegister;

        private final int interval;

        private final int timeout;

        private final Integer upperLimit;

        /**
         * Each search step writes the brightness register and reads back the control register that
         * the monitor regulates from it.
         */
        MaxRegulatedRegisterSearchCallback(final NumberRegister backlightBrightnessRegister,
                final NumberRegister backlightControlRegister, final Integer upperLimit,
                final int timeout, final int interval) {
            this.backlightBrightnessRegister = backlightBrightnessRegister;
            this.upperLimit = upperLimit;
            this.backlightControlRegister = backlightControlRegister;
            this.interval = interval;
            this.timeout = timeout;
        }

        @Override
        public double getExpectedResultValue() {
            // The search aims for one step below the upper limit, so it settles on the highest
            // brightness whose control value still stays under that limit.
            return getUpperLimit() - 1L; // return just below the upper limit!
        }

        @Override
        public double getResultValue() throws MeasurementException {
            final RingBufferMeasurement<Integer> rbm = getRegisterRingBufferMeasurement(getBacklightControlRegister(),
                    getTimeout(), getInterval());
            try {
                return rbm.measure().doubleValue();
            } catch (final NoStableMeasurementException e) {
                LogHelper.info(this, e.getMessage());
                final RingBuffer<Integer> buffer = rbm.getRingBuffer();
                // A reading that reached the upper limit is returned as-is even when unstable, so
                // isResultOk rejects it and the search treats that brightness as too high.
                if (buffer.getMaxValue() >= getUpperLimit()) {
                    return buffer.getMaxValue();
                } else {
                    // Below the limit, an unstable buffer yields its mean once every slot holds a
                    // read; otherwise it yields its minimum.
                    if (buffer.isFullyInitialized()) {
                        return buffer.getMean().doubleValue();
                    } else {
                        return buffer.getMinValue();
                    }
                }
            }
        }

        @Override
        public void setValue(final Integer value) throws ResourceException {
            this.backlightBrightnessRegister.write(value.longValue());
        }

        private NumberRegister getBacklightControlRegister() {
            return this.backlightControlRegister;
        }

        private int getInterval() {
            return this.interval;
        }

        private int getTimeout() {
            return this.timeout;
        }

        private Integer getUpperLimit() {
            return this.upperLimit;
        }
    }

    /**
     * A binary search whose acceptance criterion is a control value strictly below the callback's
     * upper limit.
     */
    private static final class BinarySearchIntegerNearestUpper extends BinarySearchInteger {

        private final Integer upperLimit;

        public BinarySearchIntegerNearestUpper(final MaxRegulatedRegisterSearchCallback callback) {
            super(callback);
            this.upperLimit = callback.getUpperLimit();
        }

        @Override
        protected boolean isResultOk(final double resultValue) {
            // Only values strictly below the upper limit pass. A control value equal to the limit
            // counts as too high.
            if (resultValue < this.upperLimit) {
                return true;
            }
            return false;
        }
    }

    /**
     * The measurement interval to use with all measurements.
     */
    private int measurementIntervalInMillis = DEFAULT_MEASUREMENT_INTERVAL_IN_MILLIS;

    /**
     * The lowest backlight register value used for measurements: the minimal
     * backlight register value + 2.
     *
     * @see #percentalToAbsoluteBacklightRegisterValue(int, int)
     */
    private final int minBacklightRegisterValue;

    /**
     * The stable measurement timeout in milliseconds.
     */
    private int stableMeasurementTimeoutInMillis;

    /**
     * Creates a new backlight response function job. The measurement settings
     * are read from the properties of the monitor type, falling back to the
     * defaults.
     *
     * @param monitor
     *            the monitor to measure the backlight response function for
     * @param patternGenerator
     *            the pattern generator to draw the measurement pattern
     * @param measurementDevice
     *            the measurement device to use for measurements
     * @param luminanceCorrectionStates
     *            the luminance correction states to measure the backlight
     *            response function for
     * @param controlValueStabilityTolerance
     *            the tolerance slot to use in order to decide whether two
     *            consecutive reads of the internal backlight control value will
     *            be assumed to be stable enough.
     * @param resultListener
     *            the result listener to notify after a task results (or
     *            fails).
     * @param progressListeners
     *            the progress listeners to inform about the progress of the
     *            measurement
     * @throws ResourceException
     *             if the backlight brightness register of the monitor can't be
     *             accessed
     */
    public JobMeasureBacklightResponseFunction(final LcdMonitor monitor, final PatternGenerator patternGenerator,
            final MeasurementDevice measurementDevice, final List<LuminanceCorrectionState> luminanceCorrectionStates,
            final Tolerance controlValueStabilityTolerance,
            final ResultListener<Map<LuminanceCorrectionState, BacklightResponseFunction>> resultListener,
            final ProgressListener... progressListeners) throws ResourceException {
        super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);

        this.backlightRegister = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
        Verify.notNull("backlightRegister", this.backlightRegister);
        Verify.notNull("luminanceCorrectionStates", luminanceCorrectionStates);
        Verify.notNull("controlValueStabilityTolerance", controlValueStabilityTolerance);

        this.luminanceCorrectionStates = luminanceCorrectionStates;
        // The lowest measured register value sits two above the register minimum. For example, a
        // minimum of 0 gives 2.
        this.minBacklightRegisterValue = (int) (getBacklightRegister().getMinValue() + 2L);
        this.bufferSize = DTProperties.getIntProperty(PropertyKey.MeasureBacklightResponseFunction.BUFFER_SIZE,
                monitor.getTypeIdentifier(), DEFAULT_BUFFER_SIZE);
        this.measurementIntervalInMillis = DTProperties.getIntProperty(
                PropertyKey.MeasureBacklightResponseFunction.MEASUREMENT_INTERVAL_IN_MILLIS,
                monitor.getTypeIdentifier(), DEFAULT_MEASUREMENT_INTERVAL_IN_MILLIS);
        this.stableMeasurementTimeoutInMillis = DTProperties.getIntProperty(
                PropertyKey.MeasureBacklightResponseFunction.STABLE_MEASUREMENT_TIMEOUT_IN_MILLIS,
                monitor.getTypeIdentifier(), DEFAULT_STABLE_MEASUREMENT_TIMEOUT_IN_MILLIS);
        this.controlValueStabilityTolerance = controlValueStabilityTolerance;
    }

    @Override
    public final void cleanUp(final boolean abnormalTermination) {
    }

    /**
     * {@inheritDoc}
     *
     * @return {@inheritDoc}<br />
     *         <br />
     *         <b>Note:</b> 30 seconds per luminance correction state.
     */
    @Override
    public final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // A flat 30 seconds per state, so an empty list estimates 0.
        return 30 * getLuminanceCorrectionStates().size();
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return true;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return true;
    }

    /**
     * Sets the buffer size to a new value. This should be used for
     * reconfiguring the measurement process.
     *
     * @param bufferSize
     *            the new buffer size to set
     */
    public final void setBufferSize(final int bufferSize) {
        // These setters take effect on measurements started after the call, because the fields are
        // read at measurement time.
        this.bufferSize = bufferSize;
    }

    /**
     * Sets the measurement interval in milliseconds. This can be used for
     * reconfiguring the measurement process.
     *
     * @param measurementIntervalInMillis
     *            the measurement interval to set in milliseconds
     */
    public final void setMeasurementIntervalInMillis(final int measurementIntervalInMillis) {
        this.measurementIntervalInMillis = measurementIntervalInMillis;
    }

    /**
     * Sets the stable measurement timeout in milliseconds. This can be used for reconfiguring the measurement process.
     *
     * @param stableMeasurementTimeoutInMillis
     *            the stable measurement timeout to set in milliseconds
     */
    public final void setStableMeasurementTimeoutInMillis(final int stableMeasurementTimeoutInMillis) {
        this.stableMeasurementTimeoutInMillis = stableMeasurementTimeoutInMillis;
    }

    /**
     * For each state, the maximum regulated value, an upper and a lower interpolation point, and
     * the minimum point are measured. Monitor settings are restored even if a measurement fails.
     */
    @Override
    protected final Map<LuminanceCorrectionState, BacklightResponseFunction> doCall0() throws Exception {
        final RegisterSaveSupport registerSaveSupport = new RegisterSaveSupport(getMonitor());
        // Both registers are saved before backlight control is switched on, and the finally block
        // restores them.
        registerSaveSupport.save(RegisterIdent.BACKLIGHT_BRIGHTNESS);
        registerSaveSupport.save(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);

        getMonitor().setBacklightControlEnabled(true);
        final Map<LuminanceCorrectionState, BacklightResponseFunction> backlightResponseFunctionMap = new HashMap<LuminanceCorrectionState, BacklightResponseFunction>();

        // The state active before the job is read here so the finally block can reapply it after
        // the loop.
        final LuminanceCorrectionState previousLuminanceCorrectionState = LuminanceCorrectionAccessHelper
                .getLuminanceCorrectionState(getMonitor());

        // An all-black pattern is shown first. Each luminance measurement then draws its own white
        // square on black.
        getPatternGenerator().draw(new TpSquare(ColorValue.BLACK, ColorValue.BLACK));
        assertMeasurementModeEnabled();
        try {
            for (LuminanceCorrectionState luminanceCorrectionState : getLuminanceCorrectionStates()) {
                final BacklightResponseFunction brf = new BacklightResponseFunction();
                brf.setDate(new Date());
                LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), luminanceCorrectionState,
                        false);
                brf.setLuminanceCorrectionState(luminanceCorrectionState);
                // The function is stored in the map before it is measured, so points added
                // afterwards still end up in the result.
                backlightResponseFunctionMap.put(luminanceCorrectionState, brf);

                // The search runs again for every state, after the state is applied, so each
                // function gets its own maximum.
                final Integer maxRegulatedValue = findMaxRegulatedRegisterValue();
                LuminanceValue maxLuminanceValue = measureLuminanceForRegisterValue(maxRegulatedValue, true);
                brf.put(Long.valueOf(maxRegulatedValue), maxLuminanceValue);

                // Progress is reported at 25, 50 and 75 within each state, so the values repeat
                // for every state in the list.
                getProgressSupport().progress(25);

                /*
                 * find the upper value which is suitable (not exceeded)
                 */
                int upperPercentage = 80;
                int actualRegisterValue;
                do {
                    if (upperPercentage <= 20) {
                        throw new MeasurementException(
                                "Could not find a valid value for the upper point of the linear function!");
                    }

                    actualRegisterValue = percentalToAbsoluteBacklightRegisterValue(upperPercentage, maxRegulatedValue);

                    final LuminanceValue luminanceValue = measureLuminanceForRegisterValue(actualRegisterValue, true);
                    brf.put(Long.valueOf(actualRegisterValue), new LuminanceValue(luminanceValue));

                    upperPercentage -= 10;
                } while (brf.getMaxRegisterValueForInterpolation() == null);
                // measure once again with "full" measurement, in order to
                // save the all information
                LuminanceValue upperMeasuredLuminanceValue = measureLuminanceForRegisterValue(actualRegisterValue,
                        false);
                brf.put(Long.valueOf(actualRegisterValue), upperMeasuredLuminanceValue);

                getProgressSupport().progress(50);

                // The lowest point is always measured at minBacklightRegisterValue, using a quick
                // measurement.
                LuminanceValue minLuminanceValue = measureLuminanceForRegisterValue(minBacklightRegisterValue, true);
                brf.put(Long.valueOf(minBacklightRegisterValue), minLuminanceValue);

                getProgressSupport().progress(75);
                /*
                 * find the lower value which is suitable (not exceeded)
                 */
                int lowerPercentage = Math.max(10, upperPercentage - 50);
                do {
                    if (lowerPercentage >= (upperPercentage - 10)) {
                        throw new MeasurementException(
                                "Could not find a valid value for the lower point of the linear function!");
                    }
                    actualRegisterValue = percentalToAbsoluteBacklightRegisterValue(lowerPercentage, maxRegulatedValue);

                    final LuminanceValue luminanceValue = measureLuminanceForRegisterValue(actualRegisterValue, true);
                    lowerPercentage += 10;
                    brf.put(Long.valueOf(actualRegisterValue), luminanceValue);
                } while (brf.getMinRegisterValueForInterpolation() == null);
                // measure once again with "full" measurement, in order to
                // save the all information
                final LuminanceValue lowerMeasuredLuminanceValue = measureLuminanceForRegisterValue(actualRegisterValue,
                        false);
                brf.put(Long.valueOf(actualRegisterValue), lowerMeasuredLuminanceValue);
            }

            return backlightResponseFunctionMap;
        } finally {
            // The previous luminance correction state is reapplied first, then the saved registers
            // are restored and the saved values dropped.
            LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(),
                    previousLuminanceCorrectionState, false);
            registerSaveSupport.restoreAll();
            registerSaveSupport.removeAll();
        }
    }

    protected final int getBufferSize() {
        return this.bufferSize;
    }

    /*
     * CHECKSTYLE-ON
     */

    /**
     * Returns the measurement interval in milliseconds.
     *
     * @return the measurement interval in milliseconds
     */
    protected final int getMeasurementIntervalInMillis() {
        return this.measurementIntervalInMillis;
    }

    /**
     * Returns the timeout used when measuring a stable luminance value.
     *
     * @return the timeout in milliseconds
     */
    protected final int getStableMeasurementTimeoutInMillis() {
        return this.stableMeasurementTimeoutInMillis;
    }

    @Override()
    protected final void initSubJobs() {
        // no sub jobs to initialize here
    }

    /**
     * Converts the specified percentage to the corresponding backlight register value between
     * {@link #minBacklightRegisterValue} and <code>maximumRegisterValue</code>.
     *
     * @param percentage
     *            the percentage to convert
     * @param maximumRegisterValue
     *            the maximum register value
     * @return the absolute backlight register value
     */
    protected final int percentalToAbsoluteBacklightRegisterValue(final int percentage, final int maximumRegisterValue) {
        return DTMath.percentalToAbsoluteValue(Integer.valueOf(this.minBacklightRegisterValue),
                Integer.valueOf(maximumRegisterValue),
                percentage).intValue();
    }

    /**
     * The largest brightness register value whose regulated control value stays below 98% of the
     * control value reached at full brightness.
     */
    private Integer findMaxRegulatedRegisterValue() throws Exception {
        // shortcut for PIXWARE and NANAO: use the register's maximum value
        if (getMonitor() instanceof AbstractPixwareCobaltDisplay) {
            return getBacklightRegister().getMaxValue().intValue();
        }

        if (getMonitor() instanceof NanaoLcd) {
            return getBacklightRegister().getMaxValue().intValue();
        }

        NumberRegister controlValueRegister = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);

        // The limit is 98% of the control value read at full brightness, truncated to int. For
        // example, a control value of 1000 gives a limit of 980.
        int upperLimit = (int) ((double) getMaximumRegisterValue(getBacklightRegister(), controlValueRegister) * 0.98);
        MaxRegulatedRegisterSearchCallback callback = new MaxRegulatedRegisterSearchCallback(getBacklightRegister(),
                controlValueRegister, upperLimit, 10000, 250);
        BinarySearchIntegerNearestUpper backlightSearch = new BinarySearchIntegerNearestUpper(callback);

        // The whole brightness register range is searched, from its minimum to its maximum.
        return backlightSearch.search(
                Integer.valueOf(getBacklightRegister().getMinValue().intValue()),
                Integer.valueOf((int) (long) getBacklightRegister().getMaxValue()),
                new ProgressListener[] { getProgressSupport().asProgressListener() });
    }

    private NumberRegister getBacklightRegister() {
        return this.backlightRegister;
    }

    private Tolerance getControlValueStabilityTolerance() {
        return this.controlValueStabilityTolerance;
    }

    private List<LuminanceCorrectionState> getLuminanceCorrectionStates() {
        return this.luminanceCorrectionStates;
    }

    /**
     * Drives the input register to its maximum and returns the settled value of the output
     * register.
     */
    private int getMaximumRegisterValue(final NumberRegister inputRegister, final NumberRegister outputRegister)
            throws ResourceException {
        // This writes the maximum to the brightness register and leaves it there. The search and
        // later measurements overwrite it, and doCall0 restores it at the end.
        inputRegister.setValue(inputRegister.getMaxValue());
        final RingBufferMeasurement<Integer> rbm = getRegisterRingBufferMeasurement(outputRegister, 10000, 250);
        try {
            return rbm.measure().intValue();
        } catch (final NoStableMeasurementException e) {
            LogHelper.warn(this, "can't measure a stable value. returning the last value");
            // When the reads never settle, the newest read is used. Any other measurement failure
            // falls back to one direct read of the control register.
            return rbm.getRingBuffer().getLastValue();
        } catch (final MeasurementException e) {
            LogHelper.warn(this, "An exception occured");
            return outputRegister.read().intValue();
        }
    }

    private RingBufferMeasurement<Integer> getRegisterRingBufferMeasurement(final NumberRegister register,
            final int timeout, final int interval) {
        return new RingBufferMeasurement<Integer>(timeout, interval, getControlValueStabilityTolerance(),
                new MeasurementValueProvider<Integer>() {
            @Override
            public Integer measure() throws MeasurementException {
                try {
                    return register.read().intValue();
                } catch (final ResourceException e) {
                    throw new MeasurementException(e);
                }
            }
        }, new NumberRingBuffer(7));
    }

    /**
     * Sets the brightness, shows a white square on black, and measures its luminance. Quick shots
     * use a 3% tolerance and ignore the trend; full measurements use the combined tolerance and
     * check the trend.
     */
    private LuminanceValue measureLuminanceForRegisterValue(final int backlightRegisterValue, final boolean quickShot)
            throws ResourceException, MeasurementException {
        getBacklightRegister().setValue(Long.valueOf(backlightRegisterValue));
        drawSquare(ColorValue.WHITE, ColorValue.BLACK);
        final Tolerance tolerance = quickShot ? new PercentalTolerance(Integer.valueOf(3)) : new CombinedTolerance(
                Double.valueOf(0.25), Double.valueOf(0.25));
        // The buffer size comes from the property, three by default, and any later setBufferSize
        // call applies here.
        final LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(this.bufferSize);
        ringBuffer.setTrendIgnored(quickShot);
        try {
            return getMeasurementDevice().ringBufferMeasure(this.stableMeasurementTimeoutInMillis,
                    this.measurementIntervalInMillis, tolerance, ringBuffer);
        } catch (final NoStableMeasurementException e) {
            // A luminance that never settles does not fail the job; the newest reading is used
            // instead.
            final LuminanceValue lastValue = ringBuffer.getLastValue();
            LogHelper.warn(this, e, "Using last measured value [%s]!", lastValue);
            return lastValue;
        }
    }
}
