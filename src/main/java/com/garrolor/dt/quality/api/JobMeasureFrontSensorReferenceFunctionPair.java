/*
 * Measures two front sensor reference functions for a monitor, one at a settled backlight control
 * value and one at 20% of it. It first sets the brightness register to the backlight response
 * function's maximum interpolation value and polls the control register until it settles. It then
 * turns backlight control off, writes each control value, waits for stable luminance and runs a
 * colour response sub-job that uses the front sensor as its reference provider. Each sub-job's
 * listener copies the sensor's luminance function into a field. The fields are checked and pruned
 * before the pair is built, and backlight control is turned back on in every case.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.PercentalTolerance;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.MeasurementValueProvider;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.NumberRingBufferMeasurement;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunctionPair;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunctionValidator;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.measurement.FrontSensorResponseMeasurement;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;
import com.garrolor.dt.quality.measurement.ReferenceMeasurementProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * Measures an upper {@link FrontSensorReferenceFunction} at the stable
 * backlight control value and a lower one at 20% of that value.<br>
 * Backlight control is disabled during the measurement and enabled again
 * afterwards.<br>
 * This job accesses the monitor and its {@link FrontSensor}.<br>
 *
 */
public class JobMeasureFrontSensorReferenceFunctionPair extends
AbstractQualityJob<HiresLCD, FrontSensorReferenceFunctionPair> {

    /**
     * Filled lazily on the first call to getAdditionalColorsToMeasure. After that, both
     * measurement runs get the same collection.
     */
    private Collection<ColorValueMonochrome> additionalColorsToMeasure;

    /**
     * Stays null until the lower sub-job's listener fires. validateReferenceFunctions rejects a
     * null value.
     */
    private FrontSensorReferenceFunction lowerBacklightReferenceFunction;

    /**
     * Passed unchanged to both colour response sub-jobs.
     */
    private final LuminanceCorrectionState luminanceCorrectionState;

    /**
     * Set only by the upper sub-job's listener. Until then it is null.
     */
    private FrontSensorReferenceFunction upperBacklightReferenceFunction;

    public JobMeasureFrontSensorReferenceFunctionPair(
            final LuminanceCorrectionState correctionState_,
            final HiresLCD monitor_, final PatternGenerator patternGenerator_,
            final MeasurementDevice measurementDevice_,
            final ResultListener<FrontSensorReferenceFunctionPair> resultListener_,
            final ProgressListener... progressListeners_) {
        super(monitor_, patternGenerator_, measurementDevice_, resultListener_, progressListeners_);
        luminanceCorrectionState = correctionState_;
    }

    @Override
    public final void cleanUp(final boolean abnormalTermination_) {
        // nothing to do.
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
    protected final FrontSensorReferenceFunctionPair doCall0() throws Exception {
        // Read before the enable register is cleared, because the value comes from waiting for the
        // control register to settle.
        final long upperControlValue = getUpperBacklightControlValue();
        // disable backlight control while measuring
        getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).setValue(0L);
        // The finally block writes 1 to the enable register even when a measurement, the
        // validation or an interrupt throws. The monitor is never left with control disabled.
        try {// always enable backlight-control on exit
            // measure the upper
            getBacklightControlRegister().setValue(upperControlValue);
            // Each new control value is followed by a wait, so the sub-job measures settled
            // luminance. A timeout there only means the sub-job goes ahead anyway.
            waitForStableBacklight();
            getProgressSupport().increment("measuring the first front sensor reference function.");
            measureUpperReferenceFunction();
            // measure the lower
            getBacklightControlRegister().setValue((long) (upperControlValue * 0.20));
            waitForStableBacklight();
            getProgressSupport().increment("measuring the second front sensor reference function.");
            measureLowerReferenceFunction();
            // Runs only after both sub-jobs have returned. It may throw, and it edits both
            // functions in place before they go into the pair.
            validateReferenceFunctions();
            return new FrontSensorReferenceFunctionPair(lowerBacklightReferenceFunction,
                    upperBacklightReferenceFunction);
        } finally {
            getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).setValue(1L);
        }
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
        return 180;
    }

    @Override
    protected final void initSubJobs() {
        // nothing to do.
    }

    /**
     * The current control register value is read when this object is built. It must therefore be
     * created after the register has been written for that run.
     */
    private FrontSensorResponseMeasurement createFrontSensorResponseMeasurement()
            throws ResourceException {
        final HiresLCD monitor = getMonitor();
        final FrontSensor frontSensor = monitor.getFrontSensor();
        final FrontSensorResponseMeasurement frontSensorResponseMeasurement = new FrontSensorResponseMeasurement(
                frontSensor, monitor.createFrontSensorWindowPatternGeneratorProvider()
                        .getFrontSensorWindowPatternGenerator(), getBacklightControlRegister()
                        .getValue().longValue(), frontSensor.getWindowWidth().intValue());
        return frontSensorResponseMeasurement;
    }

    /**
     * The measurement device is the primary provider, built with flag false. The front sensor
     * measurement is the only reference provider. Sub-job progress goes to this job's progress
     * support, and completion is signalled through resultListener_.
     */
    private JobMeasureColorValueResponseFunction createJobMeasureDisplayResponseFunction(
            final FrontSensorResponseMeasurement frontSensorResponseMeasurement,
            final ResultListener<Void> resultListener_) throws ResourceException {
        final MeasurementDeviceResponseMeasurement measurementProvider = new MeasurementDeviceResponseMeasurement(
                false, getMeasurementDevice(), getPatternGenerator());
        final Collection<ReferenceMeasurementProvider<?>> referenceMeasurementProviders = new ArrayList<>();
        referenceMeasurementProviders.add(frontSensorResponseMeasurement);
        // number of grey levels measured besides the additional colors
        final int numberOfGreylevels = 18;
        return new JobMeasureColorValueResponseFunction(numberOfGreylevels,
                getLuminanceCorrectionState(), getMonitor(), getPatternGenerator(),
                getMeasurementDevice(), measurementProvider, referenceMeasurementProviders,
                getAdditionalColorsToMeasure(), resultListener_, getProgressSupport()
                        .asProgressListener());
    }

    /**
     * When no colours are set yet, eight 8-bit grey levels are stored: four near black (5 to 25)
     * and four near white (230 to 250). The TreeSet keeps them in natural order and needs
     * ColorValueMonochrome to be Comparable. Once the field is set, its collection is returned
     * unchanged.
     */
    private Collection<ColorValueMonochrome> getAdditionalColorsToMeasure() {
        final Collection<ColorValueMonochrome> colors = new TreeSet<>();
        if (additionalColorsToMeasure == null) {
            colors.add(ColorValueMonochrome.createFrom8Bit(5));
            colors.add(ColorValueMonochrome.createFrom8Bit(10));
            colors.add(ColorValueMonochrome.createFrom8Bit(20));
            colors.add(ColorValueMonochrome.createFrom8Bit(25));
            colors.add(ColorValueMonochrome.createFrom8Bit(230));
            colors.add(ColorValueMonochrome.createFrom8Bit(235));
            colors.add(ColorValueMonochrome.createFrom8Bit(245));
            colors.add(ColorValueMonochrome.createFrom8Bit(250));
            additionalColorsToMeasure = colors;
        }
        return additionalColorsToMeasure;
    }

    private NumberRegister getBacklightControlRegister() throws ResourceException {
        return getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
    }

    /**
     * The Void result is ignored. The function is taken from the same measurement object the
     * sub-job used as its reference, so it holds the data gathered at the lower control value.
     */
    private ResultListener<Void> getLowerBacklightReferenceFunctionListener(
            final FrontSensorResponseMeasurement frontSensorResponseMeasurement) {
        return new ResultListener<Void>() {

            @Override
            public void applyResult(final Void result_) {
                lowerBacklightReferenceFunction = frontSensorResponseMeasurement
                        .getLuminanceFunction();
            }
        };
    }

    private LuminanceCorrectionState getLuminanceCorrectionState() {
        return luminanceCorrectionState;
    }

    /**
     * Sets backlight brightness to the top of the response function's interpolation range, then
     * repeatedly samples the control register until the ring buffer sees values agreeing within
     * 1%. If no stable value comes, the register's current value is used as is. Any other
     * measurement failure surfaces as a ResourceException.
     */
    private int getUpperBacklightControlValue() throws ResourceException {
        final BacklightResponseFunction backlightResponseFunction = getMonitor()
                .getBacklightResponseFunction();
        final NumberRegister backlightControlRegister = getBacklightControlRegister();
        getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).setValue(
                backlightResponseFunction.getMaxRegisterValueForInterpolation());
        // ResourceException is wrapped in MeasurementException because measure() may only throw
        // the latter. It is turned back into a ResourceException below.
        final MeasurementValueProvider<Integer> measurementValueProvider = new MeasurementValueProvider<Integer>() {

            @Override
            public Integer measure() throws MeasurementException {
                try {
                    return backlightControlRegister.getValue().intValue();
                } catch (final ResourceException ex_) {
                    throw new MeasurementException(ex_);
                }
            }
        };
        // The two time arguments evaluate to 60000 and 5000, written as products of seconds and
        // minutes.
        final NumberRingBufferMeasurement<Integer> ringBufferMeasurement = new NumberRingBufferMeasurement<>(
                1 * 60 * 1000, 5 * 1000, new PercentalTolerance(1), measurementValueProvider, 3);

        getProgressSupport().increment("waiting for stable backlight control value");
        try {
            return ringBufferMeasurement.measure(getProgressSupport().asProgressListener()).intValue();
        } catch (final NoStableMeasurementException ex_) {
            return backlightControlRegister.getValue().intValue();
        } catch (final MeasurementException ex_) {
            throw new ResourceException(ex_);
        }

    }

    /**
     * Mirrors the lower listener but stores into upperBacklightReferenceFunction. It also reads
     * the function from the measurement object instead of the ignored Void result.
     */
    private ResultListener<Void> getUpperBacklightReferenceFunctionListener(
            final FrontSensorResponseMeasurement frontSensorResponseMeasurement) {
        return new ResultListener<Void>() {

            @Override
            public void applyResult(final Void result_) {
                upperBacklightReferenceFunction = frontSensorResponseMeasurement
                        .getLuminanceFunction();
            }
        };
    }

    /**
     * A fresh front sensor measurement is built on every call. It captures the lower control value
     * that doCall0 has just written, and the sub-job runs on this thread.
     */
    private void measureLowerReferenceFunction() throws Exception {
        final FrontSensorResponseMeasurement frontSensorResponseMeasurement = createFrontSensorResponseMeasurement();
        final ResultListener<Void> resultListener = getLowerBacklightReferenceFunctionListener(frontSensorResponseMeasurement);
        final JobMeasureColorValueResponseFunction measurementJob = createJobMeasureDisplayResponseFunction(
                frontSensorResponseMeasurement, resultListener);
        measurementJob.call();
    }

    /**
     * The same pattern as the lower run, called first while the register holds the settled upper
     * value.
     */
    private void measureUpperReferenceFunction() throws Exception {
        final FrontSensorResponseMeasurement frontSensorResponseMeasurement = createFrontSensorResponseMeasurement();
        final ResultListener<Void> resultListener = getUpperBacklightReferenceFunctionListener(frontSensorResponseMeasurement);
        final JobMeasureColorValueResponseFunction measurementJob = createJobMeasureDisplayResponseFunction(
                frontSensorResponseMeasurement, resultListener);
        measurementJob.call();
    }

    /**
     * Asks the validator for the invalid keys and deletes each one from the function in place. A
     * function with no invalid keys is left unchanged.
     */
    private void removeInvalidEntries(final FrontSensorReferenceFunction frontSensorReferenceFunction_) {
        final FrontSensorReferenceFunctionValidator validator = new FrontSensorReferenceFunctionValidator(
                frontSensorReferenceFunction_);
        for (final Double invalidValue : validator.getInvalidKeys()) {
            frontSensorReferenceFunction_.remove(invalidValue);
        }
    }

    /**
     * Checks the lower function first, then the upper one. If the upper one is null, the lower one
     * has already been pruned when the exception is thrown.
     */
    private void validateReferenceFunctions() throws IllegalStateException {
        if (lowerBacklightReferenceFunction == null) {
            throw new IllegalStateException(
                    "Error when measuring the FrontSensorReferenceFunctionPair: lowerBacklightReferenceFunction is null");
        }
        removeInvalidEntries(lowerBacklightReferenceFunction);
        if (upperBacklightReferenceFunction == null) {
            throw new IllegalStateException(
                    "Error when measuring the FrontSensorReferenceFunctionPair: upperBacklightReferenceFunction is null");
        }
        removeInvalidEntries(upperBacklightReferenceFunction);
    }

    /**
     * Draws a white square on black, then waits for the device's luminance to settle within 3%.
     * The time arguments evaluate to 150000 and 10000. Measurement failures and timeouts are
     * swallowed, but a ResourceException from drawing still propagates.
     */
    private void waitForStableBacklight() throws ResourceException {
        try {
            drawSquare(ColorValue.WHITE, ColorValue.BLACK);
            getProgressSupport().increment("waiting for stable backlight...");

            getMeasurementDevice().ringBufferMeasure(150 * 1000, 10 * 1000,
                    new PercentalTolerance(3), new LuminanceRingBuffer(3));
        } catch (final NoStableMeasurementException e) {
            // not critical: continue without a stable backlight
        } catch (final MeasurementException e) {
            // not critical: continue without a stable backlight
        }
    }
}
