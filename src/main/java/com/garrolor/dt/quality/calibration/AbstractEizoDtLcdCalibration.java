/*
 * Base calibration for monitors bound by MONITOR, supplying the monitor-specific jobs that this
 * class overrides from AbstractCalibration. These are the LUT calibration job, the preparation
 * queue for natural response measurement and the backlight response measurement queue. Measured
 * backlight response functions flow through one shared listener field into both the monitor and
 * the calibration data. Helper methods decide whether backlight measurement is needed and copy the
 * monitor's stored display response functions into the calibration data as natural responses.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractCalibration;
import com.garrolor.dt.quality.api.CreateJobDisableGctFactory;
import com.garrolor.dt.quality.api.JobMeasureBacklightResponseFunction;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesEizoDtLcd;
import com.garrolor.dt.quality.job.JobMeasureBacklightState;
import com.garrolor.dt.quality.job.JobSetBacklightToPercentalValue;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This base class provides the calibration workflow for EizoDt LCD monitors.
 * 
 * @param <MONITOR> the monitor type
 * @param <CALIBRATIONSETTING> the calibration setting type
 */
public abstract class AbstractEizoDtLcdCalibration<MONITOR extends EizoDtLcd, CALIBRATIONSETTING extends CalibrationSetting> extends AbstractCalibration<MONITOR, CALIBRATIONSETTING> {

    /**
     * For each map entry, the function is stored on the monitor and in the calibration data. The
     * map key is unused because the state travels inside the function, and it is checked non-null
     * only when assertions are enabled. An empty map changes nothing.
     */
    private final ResultListener<Map<LuminanceCorrectionState, BacklightResponseFunction>> jobMeasureBacklightResponseFunctionListener
                = new ResultListener<Map<LuminanceCorrectionState, BacklightResponseFunction>>() {
        @Override
        public void applyResult(Map<LuminanceCorrectionState, BacklightResponseFunction> result) throws ResourceException {
            for (Map.Entry<LuminanceCorrectionState, BacklightResponseFunction> entry : result.entrySet()) {
                BacklightResponseFunction backlightResponseFunction = entry.getValue();
                assert backlightResponseFunction.getLuminanceCorrectionState() != null
                        : "backlightResponseFunction.getLuminanceCorrectionState() must not return null.";
                getMonitor().setBacklightResponseFunction(backlightResponseFunction);
                getQualityData().setBacklightResponseFunction(backlightResponseFunction);
            }
        }
    };
    
    protected AbstractEizoDtLcdCalibration(MONITOR monitor, PatternGenerator patternGenerator,
            MeasurementDevice measurementDevice, CALIBRATIONSETTING calibrationSetting,
            ResultListener<CalibrationData> resultListener, ProgressListener... progressListeners)
            throws ResourceException {
        super(monitor, patternGenerator, measurementDevice, calibrationSetting, resultListener, progressListeners);
    }

    /**
     * The job writes into this calibration's own CalibrationData, and the LUT meta information
     * from getActiveLutVariantAfterCalibration, possibly null, is set before returning.
     */
    @Override
    protected final JobCalibrateLookUpTablesEizoDtLcd createJobCalibrateLookUpTables() {
        JobCalibrateLookUpTablesEizoDtLcd job = new JobCalibrateLookUpTablesEizoDtLcd(getMonitor(),
                getPatternGenerator(), getMeasurementDevice(), getProgressSupport().asProgressListener(),
                getQualitySetting(), getQualityData());
        job.setLutMetaInformationData(getActiveLutVariantAfterCalibration());
        return job;
    }

    /**
     * The returned queue keeps insertion order: the disable job comes first, then the measurement.
     * The LcdMonitor cast requires the runtime monitor to be an LcdMonitor, otherwise
     * ClassCastException.
     */
    protected final Queue<QualityJob<? extends Monitor, ?>> createJobMeasureBacklightResponseFunction(
            Tolerance controlValueStabilityTolerance) throws ResourceException {

        Queue<QualityJob<? extends Monitor, ?>> queue = new ConcurrentLinkedQueue<>();

        List<LutCalibrationSetting> lutCalibrationSettings = getQualitySetting().getLutCalibrationSettings();
        // The array passed to the factory holds every configured LUT calibration setting in list
        // order.
        LutCalibrationSetting[] lutCalibrationSettingArray = lutCalibrationSettings.toArray(new LutCalibrationSetting[lutCalibrationSettings.size()]);

        queue.add(CreateJobDisableGctFactory.createJobDisableGct(getMonitor(), lutCalibrationSettingArray));

        // Measures for every luminance correction state currently possible on the monitor, using
        // the given stability tolerance.
        queue.add(new JobMeasureBacklightResponseFunction((LcdMonitor) getMonitor(),
                getPatternGenerator(),
                getMeasurementDevice(),
                LuminanceCorrectionAccessHelper.getCurrentPossibleLuminanceCorrectionStates(getMonitor()),
                controlValueStabilityTolerance,
                jobMeasureBacklightResponseFunctionListener,
                getProgressSupport().asProgressListener()));

        return queue;
    }

    @Override
    protected final Queue<QualityJob<? extends Monitor, ?>> createJobPrepareMonitorForNaturalResponseMeasurement() {

        Queue<QualityJob<? extends Monitor, ?>> queue = new ConcurrentLinkedQueue<>();

        // The backlight is set to 75 percent before its state is measured; both jobs get a null
        // last argument.
        queue.add(new JobSetBacklightToPercentalValue((LcdMonitor) getMonitor(), 75, null));
        queue.add(new JobMeasureBacklightState((LcdMonitor) getMonitor(), null));

        return queue;
    }

    /**
     * Each currently possible luminance correction state causes one setNaturalResponseFunction
     * call with the function the monitor already holds for that state.
     */
    protected final void setNaturalResponseFromMonitor() throws ResourceException {
        // Take the display response functions known by the monitor as natural response.
        MONITOR monitor = getMonitor();
        CalibrationData calibrationData = getQualityData();

        for (LuminanceCorrectionState luminanceCorrectionState : LuminanceCorrectionAccessHelper.getCurrentPossibleLuminanceCorrectionStates(monitor)) {
            calibrationData.setNaturalResponseFunction(monitor.getDisplayResponseFunction(luminanceCorrectionState));
        }
    }

    /**
     * Order matters here. With no measurement device the answer is false even if forced; a forced
     * setting gives true; otherwise a single state whose backlight lacks a function is enough.
     * Example: two states with the second missing gives true.
     */
    protected final boolean shouldBacklightResponseFunctionBeMeasured() throws ResourceException {
        // no measurement device available
        if (getMeasurementDevice() == null) {
            return false;
        }
        // User wants to force backlight response function measurement
        if (getQualitySetting().isBacklightResponseFunctionMeasurementEnabled()) {
            return true;
        }
        // test, if backlight response function is missing
        for (LuminanceCorrectionState luminanceCorrectionState : LuminanceCorrectionAccessHelper.getCurrentPossibleLuminanceCorrectionStates(getMonitor())) {
            Backlight backlight = getMonitor().getBacklight();
            // A null backlight never triggers measurement for that state.
            if (backlight != null && backlight.getBacklightResponseFunction(luminanceCorrectionState) == null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns null for a null or empty list; otherwise the configured index selects the entry.
     */
    private final LutMetaInformationData getActiveLutVariantAfterCalibration() {
        List<LutMetaInformationData> lutMetaInformationDatas = getQualitySetting().getLutMetaInformationData();
        if (lutMetaInformationDatas == null || lutMetaInformationDatas.isEmpty()) {
            return null;
        } else {
            int activeLutVariantAfterCalibration = getQualitySetting().getActiveLutVariantAfterCalibration();
            // Example: variant 3 with 2 entries logs an assertion and falls back to
            // CollectionHelper.someone; a negative index reaches get and throws
            // IndexOutOfBoundsException.
            if (activeLutVariantAfterCalibration >= lutMetaInformationDatas.size()) {
                LogHelper.assertFalse(this, "LUT variant %s has to be enabled, but have only %s!", activeLutVariantAfterCalibration, lutMetaInformationDatas.size());
                return CollectionHelper.someone(lutMetaInformationDatas);
            } else {
                return lutMetaInformationDatas.get(activeLutVariantAfterCalibration);
            }
        }
    }
}
