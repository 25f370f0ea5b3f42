/*
 * Measures a monitor's display response and records how well it matches a DICOM gamma model.
 * initActionSubJobs creates one MeasurementDeviceResponseMeasurement and hands it to two places.
 * The measurement job fills it, and the result listener from createDisplayResponseFunctionListener
 * reads from it. When the job reports its result, the listener builds a DICOM gamma model from
 * target luminances and the measured minimum and maximum. It then appends one LutQualityData entry
 * to the BasicDicomData made by createQualityData. The listener depends on the job having
 * finished, because it reads only the shared provider and not its argument.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.BasicDicomData;
import com.garrolor.dt.commons.quality.data.GammaModelConformanceData;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.BasicDicomSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

/**
 * Quality Callable, working as a wizzard for measuring brightness, gammma and 
 * color related parameter for the monitor and evaluating its DICOM conformance.
 * 
 */
public class QCBasicDicom extends AbstractQualityAction<Monitor, BasicDicomData, BasicDicomSetting> {
    private static final long serialVersionUID = 1L;

    public QCBasicDicom(Monitor monitor, PatternGenerator patternGenerator,
            MeasurementDevice measurementDevice, BasicDicomSetting qualitySetting,
            ResultListener<BasicDicomData> resultListener, ProgressListener... progressListeners)
            throws ResourceException {
        super(monitor, patternGenerator, measurementDevice, qualitySetting, resultListener, progressListeners);
    }

    /**
     * Each run starts with BasicDicomData holding only monitor and measurement device info; the
     * result listener appends the LUT entries later.
     */
    @Override
    protected final BasicDicomData createQualityData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
        return new BasicDicomData(monitorInfo, measurementDeviceInfo);
    }

    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // The same provider instance is passed both to the job and to the listener below, so the
        // listener can read what the job measured; color is requested only when
        // isColorMeasurementPossible is true.
        MeasurementDeviceResponseMeasurement measurementProvider = new MeasurementDeviceResponseMeasurement(
                isColorMeasurementPossible(), getMeasurementDevice(), getPatternGenerator());
        int numberOfGreylevels = getQualitySetting().getNumberOfGreylevels();
        // The job receives the configured grey level count and the monitor's current luminance
        // correction state, and it reports through this action's progress support.
        JobMeasureColorValueResponseFunction jobMeasureDisplayResponseFunction = new JobMeasureColorValueResponseFunction(
                numberOfGreylevels, LuminanceCorrectionAccessHelper.getLuminanceCorrectionState(getMonitor()),
                getMonitor(), getPatternGenerator(), getMeasurementDevice(),
                measurementProvider, createDisplayResponseFunctionListener(measurementProvider), getProgressSupport().asProgressListener());

        // This is the only sub-job added here, and its completion is what triggers the conformance
        // evaluation.
        addSubJob(jobMeasureDisplayResponseFunction);
    }
    
    /**
     * The Void argument is ignored, since all input comes from
     * measurementProvider.getLuminanceFunction(), which must already hold the measured function.
     */
    private final ResultListener<Void> createDisplayResponseFunctionListener(final MeasurementDeviceResponseMeasurement measurementProvider) {
        return new ResultListener<Void>() {
            @Override
            public void applyResult(Void v) {
                DisplayResponseFunction drf = measurementProvider.getLuminanceFunction();

                LuminanceValue currentLumMin = drf.getMinLuminanceValue();
                LuminanceValue currentLumMax = drf.getMaxLuminanceValue();
                // Targets default to copies of the measured range and ambient light defaults to
                // 0.0, so without a valid active LUT the model's target equals the measured range.
                LuminanceValue targetLumMin = new LuminanceValue(currentLumMin);
                LuminanceValue targetLumMax = new LuminanceValue(currentLumMax);
                LuminanceValue ambientLightValue = new LuminanceValue(0.0);
                // This value stays if reading the active LUT number throws.
                LutNumber lutNumber = LutNumber.DISABLED_LUTNUMBER;
                
                Monitor monitor = getMonitor();

                // A ResourceException here is only logged as a warning and evaluation continues
                // with the defaults. If the LUT number was read before the failure, it is kept
                // while the targets stay at their defaults.
                try {
                    // try to get currently active lut and some of its params
                    lutNumber = LutAccessHelper.getActiveLutNumber(monitor);
                    LutIdentifier activeIdentifier = LutAccessHelper.getActiveLutIdentifier(monitor);

                    // Only a non-null identifier whose gamma model data is valid overrides the
                    // targets and ambient light.
                    if (activeIdentifier != null && activeIdentifier.getGammaModelData().isValid()) {
                        targetLumMin = new LuminanceValue(activeIdentifier.getGammaModelData().getCurrentMinLuminance());
                        targetLumMax = new LuminanceValue(activeIdentifier.getGammaModelData().getCurrentMaxLuminance());
                        ambientLightValue = activeIdentifier.getGammaModelData().getAmbientLightValue();
                    }
                } catch (ResourceException e) {
                    LogHelper.warn(this, e, "error accessing Resource 'LutNumber, ActiveLutIdentifer, GammaModelData '");
                }

                // create gamma model based on target lum values
                GammaModelSetting gammaModelSetting = new GammaModelSetting(GammaModelType.DICOM,
                        targetLumMin, targetLumMax, ambientLightValue);

                // create actual gamma model from current / target lum values
                GammaModelData gammaModelData = new GammaModelData(gammaModelSetting, currentLumMin, currentLumMax);

                // Example: measured 0.5 to 400 cd/m² and an active LUT with valid targets 1.0 to
                // 350 gives a setting targeting 1.0 to 350, and a model built with current values
                // 0.5 to 400.
                LutQualityData lutQualityData = new LutQualityData(lutNumber, new GammaModelConformanceData(drf, gammaModelData));

                // The active identifier is read again, and if its gamma model data is valid it is
                // stored on the entry via setGammaModelData; a failure is logged as an error and
                // the entry is still added.
                try {
                    LutIdentifier activeLutIdentifier = LutAccessHelper.getActiveLutIdentifier(monitor);
                    if (activeLutIdentifier != null) {
                        GammaModelData monitorGammaModelData = activeLutIdentifier.getGammaModelData();
                        if (monitorGammaModelData.isValid()) {
                            lutQualityData.setGammaModelData(monitorGammaModelData);
                        }
                    }
                } catch (ResourceException e) {
                    LogHelper.error(this, "ResourceException while trying to get Monitor GammaModel: %s", e.getLocalizedMessage());
                }

                // One entry is appended per listener invocation.
                getQualityData().addLutQualityData(lutQualityData);
            }
        };
    }

}
