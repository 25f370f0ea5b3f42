/*
 * Prepares a Pixware monitor for calibration with a single call that switches its colour
 * temperature to normal. It runs without a measurement device, pattern generator, sub-jobs or
 * cleanup.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobPreparePixwareSdk2MonitorForCalibration extends AbstractQualityJob<PixwareMonitor, Void> {

    public JobPreparePixwareSdk2MonitorForCalibration(PixwareMonitor monitor, ProgressListener... progressListeners) {
        // The progress listeners go to the base job; the nulls fill the device slots this job does
        // not use.
        super(monitor, null, null, null, progressListeners);
    }

    @Override
    public final void cleanUp(boolean abnormalTermination) {
        // nothing to clean up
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
    protected final Void doCall0() throws ResourceException {
        // This is the job's only action, and it returns no value.
        getMonitor().setColorTemperatureToNormal();
        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return 1;
    }

    @Override
    protected final void initSubJobs() {
        // no subjobs to initialize
    }
}
