package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBuffer;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorWindowPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The Class FrontSensorResponseMeasurement.
 */
public class FrontSensorResponseMeasurement extends
        AbstractColorValueResponseMeasurement<FrontSensorReferenceFunction> implements
        ReferenceMeasurementProvider<FrontSensorReferenceFunction> {

    /** The backlight control value. */
    private final long backlightControlValue;

    /** The front sensor reference function. */
    private FrontSensorReferenceFunction frontSensorReferenceFunction;

    /** The pattern generator. */
    private final FrontSensorWindowPatternGenerator patternGenerator;

    /** The sensor window width. */
    private final long sensorWindowWidth;

    /** The front sensor. */
    private final FrontSensor frontSensor;

    /**
     * Instantiates a new front sensor response measurement.
     * 
     * @param frontSensor
     *            the front sensor
     * @param patternGenerator
     *            the pattern generator
     * @param backlightControlValue
     *            the backlight control value
     * @param sensorWindowWidth
     *            the sensor window width
     */
    public FrontSensorResponseMeasurement(final FrontSensor frontSensor,
            final FrontSensorWindowPatternGenerator patternGenerator, final long backlightControlValue,
            final long sensorWindowWidth) {
        // Color measurement is disabled, so measureColorResponse never reaches
        // doMeasureColorResponse; data is collected only through measure().
        super(false);
        this.frontSensor = frontSensor;
        this.backlightControlValue = backlightControlValue;
        this.patternGenerator = patternGenerator;
        this.sensorWindowWidth = sensorWindowWidth;
    }

    /**
     * @{overwrites ColorValueResponseMeasurement
     */
    @Override
    public final SortedSet<ColorValueMonochrome> getInvalidColorValues() {
        // A new empty set is returned on each call, so no color value is reported as invalid.
        return new TreeSet<ColorValueMonochrome>();
    }

    @Override
    public final FrontSensorReferenceFunction getLuminanceFunction() {
        return getFrontSensorReferenceFunction();
    }

    @Override
    public final void measure(final ColorValueMonochrome inputValue, final LuminanceValue referenceLuminanceValue) throws ResourceException,
            MeasurementException {

        // The sensor is read before the key check. If this sensor value is already stored, the
        // first luminance stays and the new one is dropped.
        double sensorValue = measureSensorValue();

        // do NOT overwrite  existing measurement data
        if (getFrontSensorReferenceFunction().containsKey(sensorValue)) {
            return;
        }
        getFrontSensorReferenceFunction().put(sensorValue, referenceLuminanceValue);
    }

    @Override
    protected final void doMeasureColorResponse() throws ResourceException, MeasurementException {
        // do nothing here
    }

    @Override
    protected final void doSetColor(final ColorValue inputValue) throws ResourceException {
            // The input value is drawn as a square pattern.
            getPatternGenerator().draw(new TpSquare(inputValue));
    }

    /**
     * Measure sensor value.
     * 
     * @return the double
     * @throws MeasurementException
     *             the measurement exception
     * @throws ResourceException
     *             the resource exception
     */
    protected final double measureSensorValue() throws MeasurementException, ResourceException {
        // enable measure mode
        getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.MEASURE);
        // The finally block returns the generator to HIDDEN even when measuring throws.
        try {
            /* a small ringbuffer is used for measuring */
            RingBuffer<Double> ringBuffer = new NumberRingBuffer<>(3);

            RingBufferMeasurement<Double> ringBufferMeasurement =
                new RingBufferMeasurement<>(20000, 500,
                        new CombinedTolerance(1, 0.2),
                        new MeasurementValueProvider<Double>() {

                    @Override
                    public Double measure() throws MeasurementException {
                        try {
                            // The provider may throw only MeasurementException, so a
                            // ResourceException from the sensor is wrapped.
                            return getFrontSensor().readSensorValue();
                        } catch (ResourceException e) {
                            throw new MeasurementException(e);
                        }
                    }
                }, ringBuffer);

            try {
                return ringBufferMeasurement.measure().doubleValue();
            } catch (NoStableMeasurementException e) {
                // build average of measured values if no stable measurement was
                // possible
                List<Double> sortedBuffer = ringBufferMeasurement.getRingBuffer().getSortedBuffer();
                double average = 0;
                for (Double measuredDouble : sortedBuffer) {
                    average += measuredDouble;
                }
                average = average / sortedBuffer.size();

                LogHelper.info(this, e.getMessage()+" \nUsing average value " + average + " instead.");
                return average;
            }
        } finally {
            // disable measure mode
            getPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
        }
    }

    /**
     * Gets the backlight control value.
     * 
     * @return the backlight control value
     */
    private long getBacklightControlValue() {
        return this.backlightControlValue;
    }

    /**
     * Gets the front sensor.
     * 
     * @return the front sensor
     */
    private FrontSensor getFrontSensor() {
        return this.frontSensor;
    }

    /**
     * Gets the front sensor reference function.
     * 
     * @return the front sensor reference function
     */
    private FrontSensorReferenceFunction getFrontSensorReferenceFunction() {
        // The function is created lazily and stamped with the date and correction state at first
        // use. The correction state must therefore be set before the first measurement, or
        // DISABLED is recorded.
        if (this.frontSensorReferenceFunction == null) {
            FrontSensorReferenceFunction referenceFunction =
                new FrontSensorReferenceFunction(getSensorWindowWidth(), getBacklightControlValue());
            referenceFunction.setDate(new Date());
            referenceFunction.setLuminanceCorrectionState(getLuminanceCorrectionState());
            this.frontSensorReferenceFunction = referenceFunction;
        }
        return this.frontSensorReferenceFunction;
    }

    /**
     * Gets the pattern generator.
     * 
     * @return the pattern generator
     */
    private FrontSensorWindowPatternGenerator getPatternGenerator() {
        return this.patternGenerator;
    }

    /**
     * Gets the sensor window width.
     * 
     * @return the sensor window width
     */
    private long getSensorWindowWidth() {
        return this.sensorWindowWidth;
    }

}
