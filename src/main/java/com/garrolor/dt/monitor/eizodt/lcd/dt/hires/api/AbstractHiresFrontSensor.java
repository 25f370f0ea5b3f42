package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractFrontSensor;

/**
 * This class can be used as template for implementing a new hires front sensor.
 * The subclass must only take care for not running into an endless loop
 * if the methods {@link #setSensitivity(int)} and {@link #getSensitivity()}
 * are used, because these methods and the corresponding {@link NumberRegister} are used
 * by this abstract base class.
 */
public abstract class AbstractHiresFrontSensor extends AbstractFrontSensor {
    /**
     * Default window width for high resolution front sensors
     */
    public static final int DEFAULT_WINDOW_WIDTH = 23;

    private final NumberRegister highSensorValueRegister;

    private final NumberRegister lowSensorValueRegister;

    private final NumberRegister sensitivityRegister;
    /**
     * Values of the low sensor value register below this threshold are converted
     * to high resolution instead of reading the high sensor value register.
     */
    public static final int LOW_SENSOR_VALUE_THRESHOLD = 950;

    /**
     * Scale between low and high register values, used only below LOW_SENSOR_VALUE_THRESHOLD.
     */
    public static final double LOW_TO_HIGH_FACTOR = 8.0;

    /**
     * Creates a hires front sensor.
     *
     * @param windowValueRegister the X-window display register
     * @param windowWidthRegister the X-window width register
     * @param lowSensorValueRegister the sensor low sensitivity register
     * @param highSensorValueRegister the sensor high sensitivity register
     * @param sensitivityRegister the sensor sensitivity register
     */
    protected AbstractHiresFrontSensor(
            final NumberRegister windowValueRegister,
            final NumberRegister windowWidthRegister,
            final NumberRegister lowSensorValueRegister,
            final NumberRegister highSensorValueRegister,
            final NumberRegister sensitivityRegister)
    {
        super(windowValueRegister, windowWidthRegister);
        this.lowSensorValueRegister = lowSensorValueRegister;
        this.highSensorValueRegister = highSensorValueRegister;
        this.sensitivityRegister = sensitivityRegister;
    }

    @Override
    public final int getDefaultWindowWidth() {
        // Final, so every hires sensor uses 23 regardless of subclass.
        return DEFAULT_WINDOW_WIDTH;
    }

    /**
             * template implementation:
             * Reads the sensor value. If automatic sensitivity adaption is enabled and sensitivity
             * ranges are available, the sensitivity is changed automatically when the sensor value
             * is out of the current range, and the value is corrected by the conversion factor
             * of the matching range. Otherwise the raw value read from the monitor is returned.
             *
             * {@inheritDoc}
             *
             * @return the corrected sensor value from hardware precision to display precision
             * @throws ResourceException if reading the resource fails or no matching range exists
             */
    @Override
    public final Double readSensorValue() throws ResourceException {
        // sensitivity adaption is only possible when ranges are known
        if (isSensitivityAdaptionEnabled() && !getSensitivityRangeSet().isEmpty()) {
            int iteration = 0;
            // Bounds the search to one read per range, so a value sitting in a gap between two
            // ranges cannot switch back and forth forever. With 3 ranges at most 2 switches happen
            // before the third miss returns.
            final int maxIterations = getSensitivityRangeSet().size();
            FrontSensorSensitivityRange currentRange = getCurrentRange();
            // defensive programming
            while (currentRange != null) {
                // Read again on every pass because the previous pass may have changed the
                // sensitivity.
                final double measuredValue = readFromMonitor();
                // value is in correct range, return the corrected value
                if (currentRange.isMatching(measuredValue)) {
                    traceMeasuredValue(currentRange, measuredValue);
                    // return corrected sensor value
                    return measuredValue * currentRange.getConversionFactor();
                } else {
                    // check if we should escape possible flaw
                    iteration++;
                    // On this last miss the value is still returned, scaled with the factor of the
                    // unmatched range, instead of throwing.
                    if (iteration >= maxIterations) {
                        // something goes wrong, this shall not occur
                        LogHelper.warn(this, "could not find a matching sensitivity range. Possibly, " +
                                "we are stuck in a gap between " +
                                "two ranges. This should not occur!");
                        traceMeasuredValue(currentRange, measuredValue);
                        return measuredValue * currentRange.getConversionFactor();
                    }
                    // when value is smaller than lower border
                    // get lower sensor sensitivity, otherwise higher one
                    if (measuredValue < currentRange.getLowerBorder()) {
                        // Moving to the preceding element assumes the set order follows the range
                        // borders; lower() and higher() yield null past either end, which ends the
                        // loop and leads to the exception below.
                        currentRange = getSensitivityRangeSet().lower(currentRange);
                    } else {
                        currentRange = getSensitivityRangeSet().higher(currentRange);
                    }
                    // we are out of range -> switch to new range and try again
                    LogHelper.info(this, "measured value : " + measuredValue + " " +
                            "is out of the range -> " +
                            "switching to next sensitivity range : " +
                            currentRange);
                    // apply the sensor sensitivity of the new range
                    if (currentRange != null) {
                        // Each switch blocks for the settle delay in setSensitivity before the
                        // next read. A null range skips the write, so the register keeps the last
                        // applied sensitivity.
                        setSensitivity((int) currentRange.getSensorSensitivity());
                    }
                }
            }
            // Reached only when a switch ran past the lowest or highest range.
            throw new ResourceException("There is no FrontSensorSensitivityRange matching the measured value.\nProbably the sensor calibration data is defective.\nPlease repeat the sensor calibration by performing a backlight response function measurement.");
        }
        // case where there is no sensitivity controlled

        final double rawVal = readFromMonitor();
        // Without adaption no conversion factor is applied.
        return rawVal;
    }

    /**
     * Traces the measured value. This can be used to check algorithm correctness
     * and data validity.
     *
     * @param sensitivityRange the current (latest) sensitivity range
     * @param rawValue the raw value measured from the monitor
     */
    private void traceMeasuredValue(final FrontSensorSensitivityRange sensitivityRange, final double rawValue) {
        LogHelper.info(AbstractHiresFrontSensor.this, "using sensitivity range : " + sensitivityRange);
        LogHelper.info(AbstractHiresFrontSensor.this, "measured raw value : " + rawValue);
        LogHelper.info(AbstractHiresFrontSensor.this, "corrected value : " + rawValue * sensitivityRange.getConversionFactor());
    }

    /**
     * {@inheritDoc}
     * <p>
     * Template Implementation.
     * </p>
     * Reads the current sensitivity from the sensitivity register.
     *
     * @return the current sensitivity setting
     * @throws ResourceException if reading the resource fails
     */
    @Override
    public final int getSensitivity() throws ResourceException {
        // The register value is truncated to int.
        return getSensitivityRegister().getValue().intValue();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Template Implementation.
     * </p>
     * Writes the sensitivity register and waits for the sensor to settle.
     *
     * @param sensitivity the sensor sensitivity to set
     * @throws ResourceException if writing the resource fails
     */
    @Override
    public final void setSensitivity(final int sensitivity) throws ResourceException {
        // Every call blocks for the sleep below, including the fallback in getCurrentRange and
        // each range switch while reading.
        getSensitivityRegister().setValue((long) sensitivity);

        // wait for some time after range switching
        ThreadHelper.interruptableSleep(250L);
    }

    /**
     * Returns the current sensitivity range according to the sensor sensitivity.
     * This method is used in the sensor reading process.
     *
     * The range whose sensor sensitivity matches the sensitivity register is returned.
     * If no range matches, the first range is selected and its sensitivity is applied.
     *
     * @return the current sensitivity range, or null if there are no ranges
     * @throws ResourceException if the sensitivity register cannot be accessed
     */
    private FrontSensorSensitivityRange getCurrentRange() throws ResourceException {
        if (getSensitivityRangeSet().isEmpty()) {
            // readSensorValue only calls this with a non-empty set.
            return null; //that can't happen
        } else {
            // value of the sensitivity register
            final long registerSensorValue = getSensitivity();

            // find the range whose sensor sensitivity matches the sensitivity register
            for (final FrontSensorSensitivityRange range : getSensitivityRangeSet()) {
                // The first range in set order with exactly this sensitivity wins.
                if (range.getSensorSensitivity() == registerSensorValue) {
                    return range;
                }
            }
            // no range matches the register, so fall back to the first range

            // setting the sensitivity according to the new sensor Sensitivity
            final FrontSensorSensitivityRange firstRange =  getSensitivityRangeSet().first();
            // The register is written so the hardware matches the returned range; the next lookup
            // then finds this range directly. This costs one settle delay.
            setSensitivity((int) firstRange.getSensorSensitivity());
            return firstRange;
        }

    }

    private NumberRegister getHighSensorValueRegister() {
        return highSensorValueRegister;
    }

    private NumberRegister getLowSensorValueRegister() {
        return lowSensorValueRegister;
    }

    private NumberRegister getSensitivityRegister() {
        return sensitivityRegister;
    }

    /**
     * Reads the sensor value from monitor. If the low sensor value register is below
     * {@link #LOW_SENSOR_VALUE_THRESHOLD}, its value divided by {@link #LOW_TO_HIGH_FACTOR}
     * is returned, otherwise the high sensor value register is read.
     *
     * @return the raw monitor value
     * @throws ResourceException if the monitor resource cannot be read.
     */
    private Double readFromMonitor() throws ResourceException {
        // for low sensor values we need a high resolution measurement
        final long lowSensitivityValue = getLowSensorValueRegister().read().longValue();

        // Below the threshold the high register is not read at all; the low value is scaled down
        // instead, e.g. 800 / 8.0 = 100.0.
        if (lowSensitivityValue < LOW_SENSOR_VALUE_THRESHOLD) {
            return lowSensitivityValue / LOW_TO_HIGH_FACTOR;
        } else {
            return getHighSensorValueRegister().read().doubleValue();
        }
    }
}
