/*
 * Builds calibration data for a NanaoLcd monitor from the given LUT calibration settings. Each
 * enabled setting that has a gamma model setting gets its own LutQualityData. For that LUT,
 * sub-jobs are queued in this order: activate it, measure backlight and front-sensor state,
 * optionally measure minimum and maximum luminance, and optionally check the display response
 * function. Listeners write the results into the LutQualityData, which is added before the jobs
 * run, and the LUT active at the start is reactivated last.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.GammaModelConformanceData;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.NanaoExtractCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.api.JobActivateLut;
import com.garrolor.dt.quality.api.JobMeasureColorValueResponseFunction;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesEizoDtLcd;
import com.garrolor.dt.quality.job.MinMaxLuminanceValueContainer;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

public class NanaoExtractCalibration extends AbstractQualityAction<NanaoLcd, CalibrationData, NanaoExtractCalibrationSetting> {
    public NanaoExtractCalibration(NanaoLcd monitor, PatternGenerator patternGenerator, MeasurementDevice measurementDevice, NanaoExtractCalibrationSetting qualitySetting, ResultListener<CalibrationData> resultListener, ProgressListener... progressListeners) throws ResourceException {
        super(monitor, patternGenerator, measurementDevice, qualitySetting, resultListener, progressListeners);
    }

    protected final JobCalibrateLookUpTablesEizoDtLcd createJobCalibrateLookUpTables() {
        // Returns a new job on each call, bound to this action's monitor, pattern generator,
        // measurement device, progress, setting and quality data.
        return new JobCalibrateLookUpTablesEizoDtLcd(getMonitor(), getPatternGenerator(), getMeasurementDevice(), getProgressSupport().asProgressListener(), getQualitySetting(), getQualityData());
    }

    @Override protected final CalibrationData createQualityData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
        CalibrationData ret = new CalibrationData(monitorInfo, measurementDeviceInfo);

        return ret;
    }

    @Override protected final void initActionSubJobs() throws ResourceException {
        // Captured before the loop switches LUTs, for the reactivation queued at the end.
        final LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(getMonitor());

        for (final LutCalibrationSetting setting : getQualitySetting().getLutCalibrationSettings()) {
            // Only settings that are enabled and have a gamma model setting produce LUT data; the
            // rest queue nothing.
            if (!setting.isEnabled()) {
                continue;
            }

            final GammaModelSetting modelSetting = setting.getGammaModelSetting();

            if (modelSetting == null) {
                continue;
            }

            final LutQualityData lutQualityData = new LutQualityData(setting);

            // The identifier is looked up by LUT number now, while jobs are being queued, not when
            // the job runs.
            addSubJob(new JobActivateLut(getMonitor(), LutAccessHelper.getLutIdentifier(getMonitor(), setting.getLutNumber()), false, false));

            // Cleared immediately at queuing time rather than by a job, so it is null before any
            // sub-job runs.
            lutQualityData.setBacklightRegisterValue(null);

            addSubJob(new JobMeasureLutSpecificData(getMonitor(), getPatternGenerator(), new ResultListener<LutSpecificData>() {
                                    @Override public void applyResult(LutSpecificData result) throws Exception {
                                        result.apply(lutQualityData);
                                    }
                                },
                                getProgressSupport().asProgressListener()));

            // Captured now, so the luminance listener below writes into the gamma model object
            // held at this moment, even if that object is replaced later.
            final GammaModelData gammaModelData = lutQualityData.getGammaModelData();

            if (setting.getMeasureValuesForExtraction()) {
                addSubJob(new JobMeasureMinMaxLuminance(getMonitor(), getPatternGenerator(), getMeasurementDevice(), new ResultListener<MinMaxLuminanceValueContainer>() {
                            @Override public void applyResult(MinMaxLuminanceValueContainer result) throws Exception {
                                // Target and current minimum and maximum are all set to the same
                                // measured pair.
                                gammaModelData.setTargetMinLuminance(result.getMinLuminance());
                                gammaModelData.setTargetMaxLuminance(result.getMaxLuminance());
                                gammaModelData.setCurrentMinLuminance(result.getMinLuminance());
                                gammaModelData.setCurrentMaxLuminance(result.getMaxLuminance());
                            }
                        },
                        getProgressSupport().asProgressListener()));
            }

            if (setting.isDisplayResponseFunctionCheckEnabled()) {
                addSubJob(createJobMeasureDisplayResponseFunction(lutQualityData));
            }

            // Added before its jobs run; they fill it in through the captured reference.
            getQualityData().addLutCalibrationData(lutQualityData);
        }
        // Queued unconditionally, even when no setting was accepted and no LUT was switched.
        addSubJob(new JobActivateLut(getMonitor(), activeLutIdentifier, false, false));
    }

    private final JobMeasureColorValueResponseFunction createJobMeasureDisplayResponseFunction(final LutQualityData lutCalibrationData) throws ResourceException {
        // One provider instance is shared by the job and the listener, so the listener reads the
        // luminance function that the provider holds when the job reports its result.
        final MeasurementDeviceResponseMeasurement measurementProvider = new MeasurementDeviceResponseMeasurement(
                isColorMeasurementPossible(), getMeasurementDevice(), getPatternGenerator()
        );

        final ResultListener<Void> resultListener = new ResultListener<Void>() {
            @Override public void applyResult(Void result) throws Exception {
                // Pairs the measured luminance function with this LUT's gamma model data.
                lutCalibrationData.setGammaModelConformanceData(new GammaModelConformanceData(measurementProvider.getLuminanceFunction(), lutCalibrationData.getGammaModelData()));

                // Current minimum and maximum luminance are copied back into the LUT's own gamma
                // model data from the gamma model data held inside the conformance data.
                lutCalibrationData.getGammaModelData().setCurrentMinLuminance(lutCalibrationData.getGammaModelConformanceData().getGammaModelData().getCurrentMinLuminance());
                lutCalibrationData.getGammaModelData().setCurrentMaxLuminance(lutCalibrationData.getGammaModelConformanceData().getGammaModelData().getCurrentMaxLuminance());
            }
        };

        // The grey-level count comes from the action's quality setting, not from the per-LUT
        // setting.
        final int numberOfGreylevels = getQualitySetting().getNumberOfMeasurementsForDisplayResponseFunctionCheck();

        return new JobMeasureColorValueResponseFunction(numberOfGreylevels,
                lutCalibrationData.getLuminanceCorrectionState(),
                getMonitor(),
                getPatternGenerator(), getMeasurementDevice(), measurementProvider, resultListener, getProgressSupport().asProgressListener());
    }
}
