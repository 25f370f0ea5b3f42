package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CombinedTolerance;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.GammaModelConformanceData;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.EnableGctException;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityCallable;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.JobMeasureColorValueResponseFunction;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

import java.util.NoSuchElementException;

/**
 * Base for look-up table calibration jobs. The result type is Void, so the job is built without a
 * result listener and reports only progress.
 */
public abstract class AbstractJobCalibrateLookUpTables<MONITOR extends Monitor> extends AbstractQualityJob<MONITOR, Void> {

    /** See {@link #getCalibrationData()}. */
    private final CalibrationData calibrationData;

    /** See {@link #getCalibrationSetting()}. */
    private final CalibrationSetting calibrationSetting;

    /**
     * Creates an {@link AbstractJobCalibrateLookUpTables} with the given
     * parameters.
     * 
     * @param monitor
     *            the {@link #getMonitor() monitor}
     * @param patternGenerator
     *            the {@link #getPatternGenerator() pattern generator}
     * @param measurementDevice
     *            the {@link #getMeasurementDevice() measurement device}
     * @param progressListener
     *            an optional {@link ProgressListener progress listener}
     * @param calibrationSetting
     *            the {@link #getCalibrationSetting() calibration settings}, must not be
     *            <code>null</code>
     * @param calibrationData
     *            the {@link #getCalibrationData() calibration data}, may be
     *            <code>null</code>
     */
    public AbstractJobCalibrateLookUpTables(MONITOR monitor, PatternGenerator patternGenerator,
            MeasurementDevice measurementDevice, ProgressListener progressListener,
            CalibrationSetting calibrationSetting, CalibrationData calibrationData) {
        // The result listener is null because there is no result to deliver.
        super(monitor, patternGenerator, measurementDevice, null, progressListener);
        this.calibrationSetting = calibrationSetting;
        this.calibrationData = calibrationData;
    }

    /**
     * Empty.
     */
    @Override
    public final void cleanUp(boolean abnormalTermination) {
        // nothing so far
    }

    /**
     * Creates a {@link JobMeasureColorValueResponseFunction} which can be used
     * to check gamma conformance. The check is done with the
     * {@link LuminanceCorrectionState} of the given lutCalibrationData and
     * {@link CalibrationSetting#getNumberOfMeasurementsForDisplayResponseFunctionCheck()}
     * of {@link #getCalibrationSetting()}.
     * <p>
     * Note that the check is not performed before the returned job is
     * called. You have to add the job, wait for it to finish
     * and then use the data inside the given {@link LutQualityData}.
     * <p>
     * Automatically fills
     * {@link LutQualityData#setGammaModelConformanceData(GammaModelConformanceData)}
     * after measuring.
     * 
     * @param lutCalibrationData
     *            the {@link LutQualityData} to store data after measuring
     * 
     * @return the prepared {@link JobMeasureColorValueResponseFunction}
     * 
     * @throws ResourceException
     *             while getting data from the monitor
     */
    protected final JobMeasureColorValueResponseFunction createJobMeasureDisplayResponseFunction(
            final LutQualityData lutCalibrationData)
            throws ResourceException {
        // The same provider instance is used by the job and by the listener below. The listener
        // reads the luminance function that the job collected into it.
        final MeasurementDeviceResponseMeasurement measurementProvider = new MeasurementDeviceResponseMeasurement(
                isColorMeasurementPossible(), getMeasurementDevice(), getPatternGenerator());
        ResultListener<Void> resultListener = new ResultListener<Void>() {
            @Override
            public void applyResult(Void result) throws Exception {
                // This runs when the job delivers its result, after the measurement. It replaces
                // any conformance data already stored in lutCalibrationData.
                lutCalibrationData.setGammaModelConformanceData(new GammaModelConformanceData(measurementProvider
                        .getLuminanceFunction(), lutCalibrationData.getGammaModelData()));
            }
        };
        // The setting's number of display response function check measurements is passed to the
        // job as its number of grey levels.
        int numberOfGreylevels = getCalibrationSetting().getNumberOfMeasurementsForDisplayResponseFunctionCheck();
        JobMeasureColorValueResponseFunction job = new JobMeasureColorValueResponseFunction(numberOfGreylevels,
                lutCalibrationData.getLuminanceCorrectionState(), getMonitor(), getPatternGenerator(),
                getMeasurementDevice(), measurementProvider, resultListener, getProgressSupport()
                        .asProgressListener());
        return job;
    }

    /**
     * Returns the {@link CalibrationData} for calibrating this {@link Monitor}.
     * 
     * @return the calibration data, may be <code>null</code>
     */
    protected final CalibrationData getCalibrationData() {
        return calibrationData;
    }

    /**
     * Returns the {@link CalibrationSetting}.
     * 
     * @return the calibration setting, should not be <code>null</code>
     */
    protected final CalibrationSetting getCalibrationSetting() {
        return calibrationSetting;
    }

    /**
     * Returns the corresponding {@link DisplayResponseFunction} for the given
     * luminanceCorrectionState.
     * 
     * @param luminanceCorrectionState
     *            the selected luminance correction state
     * 
     * @return the display response function, never <code>null</code>
     * 
     * @throws ResourceException
     * @throws NoSuchElementException
     *             if the monitor has no {@link DisplayResponseFunction} for
     *             the given luminanceCorrectionState
     */
    protected final DisplayResponseFunction getDisplayResponseFunction(
            LuminanceCorrectionState luminanceCorrectionState) throws ResourceException,
            NoSuchElementException {
        // The state is checked for null before the monitor lookup, so a null state fails here
        // rather than inside the monitor.
        Verify.notNull("luminanceCorrectionState", luminanceCorrectionState);
        DisplayResponseFunction displayResponseFunction = getMonitor().getDisplayResponseFunction(
                luminanceCorrectionState);
        // A missing function becomes NoSuchElementException, so this method never returns null.
        if (displayResponseFunction == null) {
            throw new NoSuchElementException(
                    "There is no DisplayResponseFunction for luminanceCorrectionState: "
                            + luminanceCorrectionState);
        }
        return displayResponseFunction;
    }

    /**
     * {@link QualityCallable} for setting the current luminance correction
     * state and programming the gamma conformity model.
     * 
     */
    protected class JobEnableGammaModel extends AbstractQualityCallable<Monitor, Void> {

        /**
         * Sets the luminance correction state and enables gamma correction from this model data.
         * It needs neither a measurement device nor a pattern generator, so both are passed as
         * null.
         */
        private final GammaModelData gammaModelData;

        private final LuminanceCorrectionState luminanceCorrectionState;

        /**
         * Constructor for {@link JobEnableGammaModel}.
         * 
         * @param monitor
         *            the {@link #getMonitor() monitor}, must not be
         *            <code>null</code>
         * @param patternGenerator
         *            the {@link #getPatternGenerator() pattern generator}
         * @param gammaModelData
         *            the gamma model data, must not be
         *            <code>null</code>
         * @param luminanceCorrectionState
         *            the luminance correction state to set, if the monitor
         *            supports it
         */
        protected JobEnableGammaModel(Monitor monitor, PatternGenerator patternGenerator,
                GammaModelData gammaModelData, LuminanceCorrectionState luminanceCorrectionState) {
            super(monitor, patternGenerator, null, null);
            this.gammaModelData = gammaModelData;
            this.luminanceCorrectionState = luminanceCorrectionState;
        }

        /**
         * Empty.
         */
        @Override
        public final void cleanUp(boolean abnormalTermination) {
            // empty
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
        protected final Void doCall0() throws ResourceException, FunctionException, EnableGctException {
            // The state is applied only if the monitor currently allows it. Otherwise the error is
            // only logged and the call goes on.
            if (LuminanceCorrectionAccessHelper.getCurrentPossibleLuminanceCorrectionStates(getMonitor())
                    .contains(this.luminanceCorrectionState)) {
                LuminanceCorrectionAccessHelper.setLuminanceCorrectionState(getMonitor(), this.luminanceCorrectionState, false);
            } else {
                LogHelper.error(this, "Monitor doesn't support the selected LuminanceCorrectionState %s", this.luminanceCorrectionState);
            }
            // Gamma correction is enabled in both branches, even when the requested state could
            // not be set.
            LutAccessHelper.enableGct(getMonitor(), gammaModelData.createGammaModel());
            return null;
        }

        @Override
        protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
            return 1;
        }

        @Override
        protected final void initSubJobs() {
            // nothing to do here
        }

    }

    /**
     * {@link QualityJob} that saves the current lum values in the
     * {@link LutQualityData}.
     * 
     */
    protected final class JobSaveCurrentLumValues extends AbstractQualityJob<Monitor, Void> {

        /** See {@link #getLutCalibrationData()}. */
        private final LutQualityData lutCalibrationData;

        /**
         * Fine adjustment in this setting decides whether lum values are measured, and thus which
         * devices are required.
         */
        private final LutCalibrationSetting lutCalibrationSetting;

        /**
         * Constructor for {@link JobSaveCurrentLumValues}.
         * 
         * @param monitor
         *            the {@link #getMonitor() monitor} , must not be
         *            <code>null</code>
         * @param patternGenerator
         *            the {@link #getPatternGenerator() pattern generator}
         * @param measurementDevice
         *            the {@link #getMeasurementDevice() measurement device}
         * @param lutCalibrationData
         *            the {@link #getLutCalibrationData()}, must not be
         *            <code>null</code>
         * @param lutCalibrationSetting
         *            the lut calibration setting, must not be
         *            <code>null</code>
         */
        protected JobSaveCurrentLumValues(Monitor monitor, PatternGenerator patternGenerator,
                MeasurementDevice measurementDevice, LutQualityData lutCalibrationData, LutCalibrationSetting lutCalibrationSetting) {
            super(monitor, patternGenerator, measurementDevice, null);
            // lutCalibrationData is checked for null here because every later step reads from it.
            Verify.notNull("lutCalibrationData", lutCalibrationData);
            this.lutCalibrationData = lutCalibrationData;
            this.lutCalibrationSetting = lutCalibrationSetting;
        }

        /**
         * Empty.
         */
        @Override
        public final void cleanUp(boolean abnormalTermination) {
            // empty
        }

        /**
         * Returns this job's lutCalibrationData.
         * 
         * @return the lutCalibrationData
         */
        public LutQualityData getLutCalibrationData() {
            return this.lutCalibrationData;
        }

        @Override
        public final boolean isMeasurementDeviceRequiredByThisCallable() {
            // Measurements are taken only when register fine adjustment is enabled, so only then
            // is a measurement device needed.
            return getLutCalibrationSetting().isRegisterFineAdjustmentEnabled();
        }

        @Override
        public final boolean isPatternGeneratorRequiredByThisCallable() {
            // The pattern generator is needed under the same condition, because lum measurement
            // draws squares.
            return getLutCalibrationSetting().isRegisterFineAdjustmentEnabled();
        }

        @Override
        protected final Void doCall0() throws ResourceException {
            // make sure the current lum values are set in the lut calibration
            // data
            LuminanceValue currentMaxLuminance = getCurrentLumMax();
            // Max is computed first because the computed min fallback adapts the display response
            // function to this max.
            LuminanceValue currentMinLuminance = getCurrentLumMin(currentMaxLuminance);
            GammaModelData gammaModelData = getGammaModelData();
            gammaModelData.setCurrentMaxLuminance(currentMaxLuminance);
            gammaModelData.setCurrentMinLuminance(currentMinLuminance);
            // With technical lum min disabled, the target min follows the current min, both here
            // and in any conformance data already computed.
            if (!gammaModelData.isTechnicalLumMinEnabled()) {
                // technical lum min disabled: use the current min lum as
                // target min lum
                gammaModelData.setTargetMinLuminance(currentMinLuminance);
                GammaModelConformanceData gammaModelConformanceData = getLutCalibrationData()
                        .getGammaModelConformanceData();
                // The conformance data gets its own clone, so the two model data objects never
                // share one LuminanceValue instance.
                if (gammaModelConformanceData != null) {
                    // if gamma model conformance data is already calculated
                    // the target min lum must be changed there as well
                    gammaModelConformanceData.getGammaModelData().setTargetMinLuminance(currentMinLuminance.clone());
                }
            }
            return null;
        }

        @Override
        protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
            return 1;
        }

        /**
         * Returns the current lum max value.
         * <p>
         * If lut register fine adjustment is enabled, the lum max is measured.
         * If that is disabled or fails, the current max luminance of a
         * measured {@link DisplayResponseFunction} is used, if available.
         * Otherwise the lum max is computed from the backlight response
         * function at the backlight register value, or, if that is not
         * possible, the target max lum value is used.
         * </p>
         * 
         * @return the current lum max value
         * @throws ResourceException
         */
        protected final LuminanceValue getCurrentLumMax() throws OutOfRangeException, ResourceException {

            LuminanceValue currentLumValue;

            // Make a fast measurement to determine the current lum value, if
            // the lut gets fine adjusted.
            if (getLutCalibrationSetting().isRegisterFineAdjustmentEnabled()) {

                try {
                    // Only a MeasurementException falls through to the next source.
                    // ResourceException propagates to the caller.
                    currentLumValue = measureCurrentLumMax();
                    return currentLumValue;
                } catch (MeasurementException e) {
                    LogHelper.warn(this,
                            "A measurementException occured while trying to measure lum max: %s",
                            e);
                    // fall through to the next steps...
                }
            }

            // if we reach here no measured value is available
            if (isMeasuredDisplayResponseFunctionAvailable()) {
                // If sensor measurement is not desired but we have a measured
                // DisplayResponseFunction, we can just use it:
                return getLutCalibrationData().getGammaModelConformanceData().getGammaModelData().getCurrentMaxLuminance();
            } else {
                // If we reach here, we have no desired way of getting the lum
                // max value, so use the backlight response function at the
                // current backlight register value for it:

                // if possible use the backlight also, otherwise simply use the
                // target lum
                Backlight backlight = getMonitor().getBacklight();

                // The backlight path needs both a backlight and a stored register value. Otherwise
                // the target max is used.
                if (backlight != null && getLutCalibrationData().getBacklightRegisterValue() != null) {
                    LuminanceCorrectionState luminanceCorrectionState = getLutCalibrationData().getLuminanceCorrectionState();
                    BacklightResponseFunction brf = backlight.getBacklightResponseFunction(luminanceCorrectionState);
                    DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction(luminanceCorrectionState);
                    
                    LuminanceValue luminanceValue = brf.getLuminanceForRegisterValue(getLutCalibrationData().getBacklightRegisterValue());
                    // Luminance at the register value is scaled by the display response function's
                    // correction factor.
                    luminanceValue = luminanceValue.multiply(drf.getCorrectionFactor());
                    
                    GammaModelData gammaModelData = getLutCalibrationData().getGammaModelData();
                    // Without color calibration, the scaled luminance is returned as is, with no
                    // chromaticity from the target.
                    if (!gammaModelData.isColorCalibrationEnabled()) {
                        return luminanceValue;
                    }
                    
                    // This assert is checked only when assertions are enabled. It is not a runtime
                    // guard.
                    assert drf.isColor();
                    double x = gammaModelData.getTargetMaxLuminance().getX();
                    double y = gammaModelData.getTargetMaxLuminance().getY();
                    
                    // With color calibration, candelas are reduced by the factor for the target
                    // max, and x and y come from the target. For example, 200 cd with factor 0.9
                    // gives 180 cd at the target's x and y.
                    double luminanceReductionFactor = drf.getLuminanceReductionFactorForColorCorrection(gammaModelData.getTargetMaxLuminance());
                    double candelas = luminanceValue.multiply(luminanceReductionFactor).getCandelas();
                    currentLumValue = new LuminanceValue(candelas, x, y);
                } else {
                    // This is the last resort: the target max is returned without any scaling.
                    currentLumValue = getLutCalibrationData().getGammaModelData().getTargetMaxLuminance();
                }
                
            }

            return currentLumValue;
        }

        /**
         * Gets the currentLumMin value by measuring, using the measured display
         * response function, or computing the current lum min value using the
         * display response function and the given currentMaxLuminance.
         * <p>
         * If the lum min is computed and the technical lum min is enabled, the
         * target min luminance is used when it is not lower than the natural
         * lum min; otherwise the natural lum min without color values is used.
         * </p>
         * 
         * @param currentMaxLuminance
         *            the lum max value
         * 
         * @return the current lum min value
         * 
         * @throws NoSuchElementException
         *             the monitor has no display response function for the
         *             luminance correction state of the lut calibration data
         * @throws ResourceException
         *             while accessing the monitor
         */
        protected final LuminanceValue getCurrentLumMin(LuminanceValue currentMaxLuminance)
                throws NoSuchElementException, ResourceException {

            LuminanceValue currentMinLuminance;

            // See getCurrentLumMax(). We do it basically the same for the
            // current min lum: at first with a measurement, then with a
            // measured responsefunction, and finally with the correction
            // model.
            if (getLutCalibrationSetting().isRegisterFineAdjustmentEnabled()) {
                // Fast measurement for fine adjustment
                try {
                    currentMinLuminance = measureCurrentLumMin();
                    return currentMinLuminance;
                } catch (MeasurementException e) {
                    // fall back to the other values below
                    LogHelper.warn(this,
                            "A measurementException occured while trying to measure lum min: %s",
                            e);
                }
            }

            // If sensor measurement is not desired but we have a measured
            // responsefunction, we can just use it.
            if (isMeasuredDisplayResponseFunctionAvailable()) {
                // This reads the conformance model data, not the gamma model data of
                // lutCalibrationData.
                return getLutCalibrationData().getGammaModelConformanceData().getGammaModelData().getCurrentMinLuminance();
            }

            // If we reach here, the current lum min value is computed using
            // the correction model.

            // correct natural lum min with the current lum max.
            LuminanceValue naturalLumMin = getNaturalLumMin(currentMaxLuminance);

            // Keep only the candelas of the natural lum min, without color
            // values.
            LuminanceValue naturalLumMinWithoutColorValues = new LuminanceValue(naturalLumMin.getCandelas());

            // The target min is compared by candelas only, since the natural min has its color
            // values stripped.
            LuminanceValue targetLumMin = getTargetMinLuminance();

            // For example, with technical lum min enabled and a natural min of 0.25, a target of
            // 0.30 gives 0.30 and a target of 0.20 gives 0.25. With technical lum min disabled,
            // the natural min is always used.
            if (isTechnicalLumMinEnabled() && (targetLumMin.compareTo(naturalLumMinWithoutColorValues) >= 0)) {
                // technical lum min enabled and target lum min not below the
                // natural lum min: use the target lum min
                currentMinLuminance = targetLumMin;
            } else {
                currentMinLuminance = naturalLumMinWithoutColorValues;
            }

            return currentMinLuminance;
        }

        /**
         * Returns the gamma model data.
         * 
         * @return The gamma model data
         */
        protected final GammaModelData getGammaModelData() {
            return getLutCalibrationData().getGammaModelData();
        }

        /**
         * Returns the measured display response function.
         * 
         * @return The measured display response function
         */
        protected final DisplayResponseFunction getMeasuredDisplayResponseFunction() {
            // This returns null, with a warning, instead of throwing. Callers must handle null.
            if (!isMeasuredDisplayResponseFunctionAvailable()) {
                LogHelper.warn(
                        this,
                        "getMeasuredDisplayResponseFunction() called, while there is not measured display response function available -> will return null");
                return null;
            } else {
                return getLutCalibrationData().getGammaModelConformanceData().getDisplayResponseFunction();
            }
        }

        /**
         * Returns the natural lum min value of the model of the
         * {@link AbstractJobCalibrateLookUpTables#getMonitor()} adapted to the
         * currentMaxLuminance.
         * 
         * @param currentMaxLuminance
         *            the current max lum the display response function is
         *            adapted to
         * 
         * @return a copy of the min luminance value of the adapted display
         *         response function
         * 
         * @throws ResourceException
         * @throws NoSuchElementException
         *             {@link AbstractJobCalibrateLookUpTables#getMonitor()} has
         *             no display response function for the luminance
         *             correction state of the lut calibration data
         */
        protected LuminanceValue getNaturalLumMin(LuminanceValue currentMaxLuminance)
                throws NoSuchElementException, ResourceException {

            // This throws NoSuchElementException if the monitor has no display response function
            // for the calibration data's state.
            DisplayResponseFunction displayResponseFunction = AbstractJobCalibrateLookUpTables.this
                    .getDisplayResponseFunction(getLutCalibrationData().getLuminanceCorrectionState());

            // The function is adapted to the current max with a zero min. The color calibration
            // flag decides whether color is taken into account.
            DisplayResponseFunction adaptedDisplayResponseFunction = displayResponseFunction
                    .createAdaptedDisplayResponseFunction(currentMaxLuminance, new LuminanceValue(0.0),
                            getLutCalibrationData().getGammaModelData().isColorCalibrationEnabled());

            LuminanceValue naturalLumMin = adaptedDisplayResponseFunction.getMinLuminanceValue();
            // A clone is returned, so changes by the caller do not alter the adapted function's
            // min value.
            return naturalLumMin.clone();
        }

        /**
         * Returns the target min luminance value.
         * 
         * @return The target min luminance value
         */
        protected final LuminanceValue getTargetMinLuminance() {
            return getLutCalibrationData().getGammaModelData().getTargetMinLuminance();
        }

        @Override
        protected void initSubJobs() {
            // nothing to do here
        }

        /**
         * Returns <code>true</code> if a measured display response function is
         * available.
         * 
         * @return true if a measured display response function is available
         */
        protected final boolean isMeasuredDisplayResponseFunctionAvailable() {
            // The checks run in this order so that each one dereferences only a value already
            // known to be non-null. A null lutCalibrationData counts as not available.
            if ((getLutCalibrationData() == null)
                    || (getLutCalibrationData().getGammaModelConformanceData() == null)
                    || (getLutCalibrationData().getGammaModelConformanceData()
                            .getDisplayResponseFunction() == null)) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Returns <code>true</code> if the technical luminance minimum value is
         * enabled.
         * 
         * @return true if the technical luminance minimum value is enabled
         */
        protected final boolean isTechnicalLumMinEnabled() {
            return getLutCalibrationData().getGammaModelData().isTechnicalLumMinEnabled();
        }

        private LutCalibrationSetting getLutCalibrationSetting() {
            return this.lutCalibrationSetting;
        }

        private LuminanceValue measureCurrentLumMax() throws ResourceException, MeasurementException {

            assertMeasurementModeEnabled();

            // This uses the monitor's display response function without a luminance correction
            // state, unlike the fallback paths.
            DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction();

            // draw the black frame
            drawSquare(drf.getMaxKey(), ColorValue.BLACK);

            // read sensor value
            return measureStableLuminanceValue();
        }

        private LuminanceValue measureCurrentLumMin() throws ResourceException, MeasurementException {

            assertMeasurementModeEnabled();

            DisplayResponseFunction drf = getMonitor().getDisplayResponseFunction();

            // draw the black frame
            drawSquare(drf.getMinKey(), ColorValue.BLACK);

            // read sensor value
            return measureStableLuminanceValue();
        }

        private LuminanceValue measureStableLuminanceValue() throws MeasurementException,
                ResourceException {

            assertMeasurementModeEnabled();

            // The ring buffer holds the last 5 readings. A reading is stable when it is within the
            // combined tolerance of 0.2 and 0.3.
            LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(5);
            try {
                return getMeasurementDevice().ringBufferMeasure(40000, 1000,
                        new CombinedTolerance(0.2d, 0.3d), ringBuffer);
            } catch (NoStableMeasurementException e) {

                // If no stable value is found, the last reading is returned, not an average as in
                // the front sensor job.
                LuminanceValue lastValue = ringBuffer.getLastValue();

                LogHelper.warn(this, e, "Using last measured value [%s]!", lastValue);

                return lastValue;
            }

        }

    }
}
