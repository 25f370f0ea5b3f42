/*
 * Measures per-LUT state on the currently active LUT and returns it as one LutSpecificData. Two
 * sub-jobs are queued: a backlight state measurement and, only when the monitor has a front
 * sensor, a front-sensor reading. Each stores its result in a field through its listener, and
 * doCall0 builds the result from those fields after the sub-jobs have run.
 */
package com.garrolor.dt.quality.extraction;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.BacklightState;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.job.JobMeasureBacklightState;
import com.garrolor.dt.quality.job.JobMeasureFrontSensorValues;

public class JobMeasureLutSpecificData extends AbstractQualityJob<EizoDtLcd, LutSpecificData> {
    /**
     * Set by the backlight sub-job's listener and stays null until runSubJobs completes.
     */
    private BacklightState backlightState;
    /**
     * Stays null when the monitor has no front sensor, and LutSpecificData then carries that null
     * on.
     */
    private InternalCalibrationSensorData internalCalibrationSensorData;

    public JobMeasureLutSpecificData(EizoDtLcd monitor, PatternGenerator patternGenerator, ResultListener<LutSpecificData> resultListener, ProgressListener... progressListeners) {
        // No measurement device is handed to the base class, which matches the false answer from
        // isMeasurementDeviceRequiredByThisCallable.
        super(monitor, patternGenerator, null, resultListener, progressListeners);
    }

    @Override public final void cleanUp(boolean abnormalTermination) {
    }

    @Override protected final LutSpecificData doCall0() throws Exception {
        // Runs first so that both listener fields are filled before they are read below.
        runSubJobs();

        return new LutSpecificData(backlightState, internalCalibrationSensorData);
    }

    @Override protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 0;
    }

    @Override protected final void initSubJobs() throws ResourceException {
        addSubJob(new JobMeasureBacklightState(getMonitor(), new ResultListener<BacklightState>() {
                    @Override public void applyResult(BacklightState result) throws Exception {
                        backlightState = result;
                    }
                }, getProgressSupport().asProgressListener()));

        if (getMonitor().getFrontSensor() != null) {
            addSubJob(new JobMeasureFrontSensorValues(getMonitor(), false, new ResultListener<InternalCalibrationSensorData>() {
                            @Override public void applyResult(InternalCalibrationSensorData result) throws Exception {
                                internalCalibrationSensorData = result;
                            }
                        },
                        getProgressSupport().asProgressListener()));
        }
    }

    @Override public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

}
