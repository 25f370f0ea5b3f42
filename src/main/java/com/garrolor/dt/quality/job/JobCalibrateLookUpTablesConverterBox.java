/*
 * Calibrates look-up tables for an SE217 converter box by reusing the offline-monitor calibration,
 * replacing only the step that adapts the LUT quality data. That step is an inline callable that
 * needs neither a measurement device nor a pattern generator. It has no sub-jobs and no clean-up
 * work.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217.SE217;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityCallable;
import com.garrolor.dt.quality.api.QualityCallable;

public class JobCalibrateLookUpTablesConverterBox extends JobCalibrateLookUpTablesOfflineMonitor {

    public JobCalibrateLookUpTablesConverterBox(SE217 monitor, PatternGenerator patternGenerator,
            MeasurementDevice measurementDevice, ProgressListener progressListener,
            CalibrationSetting calibrationSetting, CalibrationData calibrationData) {
        super(monitor, patternGenerator, measurementDevice, progressListener, calibrationSetting, calibrationData);
    }

    @Override
    protected final QualityCallable<?> createJobAdaptLutQualityData(final LutQualityData data) {
        return new AbstractQualityCallable<Monitor, Void>(getMonitor(), getPatternGenerator(), null, null) {

            @Override
            public void cleanUp(boolean abnormalTermination) {
            }

            @Override
            public boolean isMeasurementDeviceRequiredByThisCallable() {
                return false;
            }

            @Override
            public final boolean isPatternGeneratorRequiredByThisCallable() {
                return false;
            }

            @Override
            protected final Void doCall0() {
                // Records a backlight register value of 0 in the quality data; no monitor register
                // is written here.
                data.setBacklightRegisterValue(0L);
                return null;
            }

            @Override
            protected int doGetEstimatedRunningTimeInSeconds() {
                // Reports zero seconds, so this step adds nothing to the running-time estimate.
                return 0;
            }

            @Override
            protected void initSubJobs() {
            }

        };
    }

}
