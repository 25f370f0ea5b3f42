package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Abstract job for measuring a monitor's front sensor.
 * <p>
 * Implements useful methods for measuring the front sensor value: measuring the
 * ambient light, measuring the front sensor value and relating the sensor value
 * to the ambient light.
 * 
 * @param <MONITOR>
 *            the parameterized monitor type
 * @param <TYPE>
 *            the parameterized return type
 * 
 * @see AbstractQualityJob
 */
public abstract class AbstractFrontSensorMeasurementJob<MONITOR extends EizoDtLcd, TYPE>
        extends AbstractQualityJob<MONITOR, TYPE> {

    /** See {@link #getColorValues()}. */
    private List<ColorValueMonochrome> colorValues;

    /**
     * Creates an {@link AbstractFrontSensorMeasurementJob} with the given
     * parameters.
     * 
     * @param monitor
     *            the {@link #getMonitor() monitor}
     * @param patternGenerator
     *            the {@link #getPatternGenerator() pattern generator}
     * @param colorValues
     *            the color values to be used, if <code>null</code> the
     *            {@link #getColorValues() default color values} are used
     * @param measurementDevice
     *            the {@link #getMeasurementDevice() measurement device}
     * @param resultListener
     *            a {@link ResultListener result listener}
     * @param progressListeners
     *            optional {@link ProgressListener progress listener}s
     */
    protected AbstractFrontSensorMeasurementJob(MONITOR monitor, PatternGenerator patternGenerator,
            Collection<ColorValueMonochrome> colorValues, MeasurementDevice measurementDevice,
            ResultListener<TYPE> resultListener,
            ProgressListener... progressListeners) {
        super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
        // A null collection leaves the field unset so that getColorValues() creates the defaults
        // lazily on first access. A non-null collection is copied, so later changes to the
        // caller's collection do not reach this job.
        if (colorValues != null) {
            this.colorValues = new ArrayList<ColorValueMonochrome>(colorValues);
        }
    }

    /**
     * Return the color values to be used for all measurements in this job.
     * 
     * @return a possibly empty {@link List<ColorValueMonochrome>}, must not be
     *         <code>null</code>
     */
    public final List<ColorValueMonochrome> getColorValues() {
        // The subclass hook runs on first access rather than in the constructor, so subclass
        // fields are initialized by then. A null result would be fetched again on the next call.
        if (colorValues == null) {
            colorValues = createDefaultColorValues();
        }
        return colorValues;
    }

    /**
     * Corrects the sensorValue with the offset measured by
     * {@link #measureAmbientLightOffset()}.
     * <p>
     * Subtracts the ambientLightOffset, but returned sensorValues are limited
     * to 0.
     * 
     * @param sensorValue
     *            unfitted uncorrected sensorValue
     * @param ambientLightOffset
     *            offset to be subtracted from sensorValue
     * @return sensor value corrected for ambient light offset
     */
    protected final double correctSensorValue(double sensorValue, double ambientLightOffset) {
        // The corrected value is clamped at zero. For example, 12.5 with offset 3.0 gives 9.5,
        // while 2.0 with offset 3.0 gives 0. Equal values also give 0.
        if (ambientLightOffset <= sensorValue) {
            return (sensorValue - ambientLightOffset);
        }
        return 0d; // ambientLightOffset > sensorValue
    }

    /**
     * Creates the default color values used for this job, if none has been
     * supplied to the {@link #AbstractFrontSensorMeasurementJob(EizoDtLcd, PatternGenerator, Collection, MeasurementDevice, ResultListener, ProgressListener...)
     * constructor}.
     * 
     * @return a list of color values, might be empty but not <code>null</code>
     */
    protected abstract List<ColorValueMonochrome> createDefaultColorValues();

    /**
     * Measures the ambient light by setting the front sensor window color
     * value to the 8 bit value 0 and then measuring the front sensor value.
     * 
     * @return the measured sensor value, for which {@link #correctSensorValue(double, double)} applies
     * 
     * @throws VerifierException
     *             the sensor window color value is invalid
     * @throws ResourceException
     *             while accessing the front sensor
     * @throws MeasurementException
     *             while measuring the sensor value
     */
    protected final double measureAmbientLightOffset() throws VerifierException, ResourceException, MeasurementException {
        // Window value 0 means the display adds no light, so the reading is the ambient offset.
        // The window stays at 0 after this call, so callers must set their own window value before
        // measuring further.
        getMonitor().getFrontSensor().setWindowColorValue(ColorValueMonochrome.createFrom8Bit(0L));
        return measureSensorValue();
    }

    /**
     * Measures the front sensor with a ring buffer of size 5, the values 2500
     * and 150 for the ring buffer measurement and a combined tolerance of 1
     * and 0.2.
     * <p>
     * If no stable front sensor value can be measured, the average of the
     * buffered values is returned.
     * 
     * @return the measured sensor value
     * 
     * @throws MeasurementException
     *             while measuring the sensor value
     */
    protected final double measureSensorValue() throws MeasurementException {
        // The cancel check runs before any sensor access, so a cancelled job does not start a new
        // measurement.
        cancelHook();

        RingBuffer<Double> ringBuffer = new NumberRingBuffer<Double>(5);

        RingBufferMeasurement<Double> ringBufferMeasurement = new RingBufferMeasurement<Double>(
                2500, 150, new CombinedTolerance(1, 0.2d), new MeasurementValueProvider<Double>() {
                    @Override
                    public Double measure() throws MeasurementException {
                        try {
                            return getMonitor().getFrontSensor().readSensorValue();
                        } catch (ResourceException e1) {
                            // measure() may only throw MeasurementException, so front sensor
                            // access errors are wrapped in it.
                            throw new MeasurementException(e1);
                        }
                    }
                }, ringBuffer);

        try {
            // Progress advances once per call, before the measurement starts.
            getProgressSupport().increment();
            return ringBufferMeasurement.measure(getProgressSupport().asProgressListener())
                    .doubleValue();
        } catch (NoStableMeasurementException e) {
            // If no stable value is found, the mean of the buffered readings is returned. For
            // example, 10, 11 and 13 give 34 / 3 ≈ 11.33. Sorting does not affect the sum. An
            // empty buffer gives 0 / 0, which is NaN.
            List<Double> sortedBuffer = ringBufferMeasurement.getRingBuffer()
                    .getSortedBuffer();
            double average = 0;
            for (Double value : sortedBuffer) {
                average = average + value;
            }
            average = average / sortedBuffer.size();
            LogHelper.info(this, e.getMessage() + " \nUsing average value " + average
                    + " instead.");

            return average;
        }
    }

    /**
     * Sets the front sensor window width, if necessary of course.
     * 
     * @param windowWidth
     *            the new window width to be set
     * 
     * @throws ResourceException
     *             while accessing the front sensor's window width
     */
    protected final void setSensorWindowWidth(int windowWidth) throws ResourceException {
        // The sensor is written and programmed only when the width differs. The width is set first
        // and then programmed, in that order.
        if (getMonitor().getFrontSensor().getWindowWidth().intValue() != windowWidth) {
            getMonitor().getFrontSensor().setWindowWidth(windowWidth);
            getMonitor().getFrontSensor().programWindowWidthValue();
        }
    }

}
