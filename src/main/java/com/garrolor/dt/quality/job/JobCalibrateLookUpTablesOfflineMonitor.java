/*
 * Builds and runs a calibration chain for a generic Monitor, one chain per enabled LUT setting and
 * with no gamut loop. Each chain first rescales the target maximum luminance to the natural
 * display response held in the calibration data. It then optionally enables the gamma model and
 * measures the display response, saves luminance values, and may append a step supplied through
 * createJobAdaptLutQualityData. Each chain's LutQualityData is registered while the chain is built
 * and is filled as its steps run.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityCallable;
import com.garrolor.dt.quality.api.QualityCallable;

import java.util.Collection;

public class JobCalibrateLookUpTablesOfflineMonitor extends AbstractJobCalibrateLookUpTables<Monitor> {

    /**
     * Non-static so that doCall0 can read the outer job's calibration data. It uses no device and
     * passes null for the measurement device and progress listener. A null lutCalibrationData is
     * rejected at construction.
     */
    private class JobAdaptMaxLuminanceToMeasuredValue extends AbstractQualityCallable<Monitor, Void> {

        private final LutQualityData lutCalibrationData;

        protected JobAdaptMaxLuminanceToMeasuredValue(final Monitor monitor,
                final PatternGenerator patGen,
                final LutQualityData lutCalibrationData) {
            super(monitor, patGen, null, null);
            Verify.notNull("lutCalibrationData", lutCalibrationData);
            this.lutCalibrationData = lutCalibrationData;
        }

        @Override
        public final void cleanUp(final boolean abnormalTermination) {}

        public LutQualityData getLutCalibrationData() {
            return lutCalibrationData;
        }

        @Override
        public final boolean isMeasurementDeviceRequiredByThisCallable() {
            return false;
        }

        @Override
        public final boolean isPatternGeneratorRequiredByThisCallable() {
            return false;
        }

        /**
         * The new target candelas are the natural response's maximum, for the data's luminance
         * correction state, times a reduction factor. The factor comes from the response only when
         * the target carries a colour value; otherwise it is 1.0. The old target's x and y are
         * kept. For example, a 400 cd maximum with factor 0.9 gives 360 cd.
         */
        @Override
        protected final Void doCall0() {
            final GammaModelData gammaModelData = getLutCalibrationData().getGammaModelData();
            final DisplayResponseFunction drf = JobCalibrateLookUpTablesOfflineMonitor.this.getCalibrationData()
                    .getNaturalResponseFunction(getLutCalibrationData().getLuminanceCorrectionState());
            final LuminanceValue targetLumMax = gammaModelData.getTargetMaxLuminance();
            final double luminanceReductionFactor = (targetLumMax.isColorValue())
                    ? drf.getLuminanceReductionFactorForColorCorrection(targetLumMax)
                    : 1.0;

            final double candelas = drf.getMaxLuminanceValue().multiply(luminanceReductionFactor).getCandelas();
            final LuminanceValue newTargetLumMax = new LuminanceValue(candelas, targetLumMax.getX(),
                    targetLumMax.getY());
            gammaModelData.setTargetMaxLuminance(newTargetLumMax);
            return null;
        }

        @Override
        protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
            return 1;
        }

        @Override
        protected void initSubJobs() {}
    }

    public JobCalibrateLookUpTablesOfflineMonitor(final Monitor monitor,
            final PatternGenerator patternGenerator,
            final MeasurementDevice measurementDevice,
            final ProgressListener progressListener,
            final CalibrationSetting calibrationSetting,
            final CalibrationData calibrationData) {
        super(monitor, patternGenerator, measurementDevice, progressListener, calibrationSetting, calibrationData);
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    /**
     * Returns null here, which initSubJobs treats as no extra step. An override can return a job
     * that is appended to each LUT's chain after the luminance values are saved.
     */
    protected QualityCallable<?> createJobAdaptLutQualityData(final LutQualityData lutCalibrationData) {
        return null;
    }

    @Override
    protected final Void doCall0() throws Exception {
        runSubJobs();
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 0;
    }

    /**
     * Null settings only log a warning; an empty collection or all-disabled settings silently
     * produce no sub-jobs. The data is built straight from the setting, without cloning, and the
     * gamma model is enabled only for the display-response check.
     */
    @Override
    protected final void initSubJobs() throws ResourceException {
        final Collection<LutCalibrationSetting> lutCalibrationSettings = getCalibrationSetting().getLutCalibrationSettings();
        if (lutCalibrationSettings == null) {
            LogHelper.warn(this, "No lutCalibrationSettings to calibrate!");
            return;
        }

        for (final LutCalibrationSetting lutCalibrationSetting : lutCalibrationSettings) {
            if (!lutCalibrationSetting.isEnabled()) {
                continue;
            }
            // LutCalibrationData
            final LutQualityData lutCalibrationData = new LutQualityData(lutCalibrationSetting);

            addSubJob(new JobAdaptMaxLuminanceToMeasuredValue(getMonitor(), getPatternGenerator(), lutCalibrationData));

            // The gamma model is enabled immediately before the display-response measurement that
            // follows.
            if (lutCalibrationSetting.isDisplayResponseFunctionCheckEnabled()) {
                addSubJob(new JobEnableGammaModel(getMonitor(),
                        getPatternGenerator(),
                        lutCalibrationData.getGammaModelData(),
                        lutCalibrationData.getLuminanceCorrectionState()));
                addSubJob(createJobMeasureDisplayResponseFunction(lutCalibrationData));
            }
            addSubJob(new JobSaveCurrentLumValues(getMonitor(), getPatternGenerator(), getMeasurementDevice(),
                    lutCalibrationData, lutCalibrationSetting));

            final QualityCallable<?> jobAdaptLutQualityData = createJobAdaptLutQualityData(lutCalibrationData);
            if (jobAdaptLutQualityData != null) {
                addSubJob(jobAdaptLutQualityData);
            }

            // Registered before any of its sub-jobs runs; they fill it in place.
            getCalibrationData().addLutCalibrationData(lutCalibrationData);
        }
    }

}
