package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

/**
 * Resets the display of a {@link PixwareMonitor}. The job returns true if the reset was
 * executed and false if it could not be performed because a manual reset of the monitor is
 * required.
 */
public class JobResetPixwareMonitor extends AbstractQualityJob<PixwareMonitor, Boolean> {

    /**
     * Needs no pattern generator, measurement device or result listener. The result is only the
     * returned Boolean.
     */
    public JobResetPixwareMonitor(PixwareMonitor monitor_, ProgressListener progressListener_) {
        super(monitor_, null, null, null, progressListener_);
    }

    @Override
    public void cleanUp(boolean abnormalTermination_) {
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
    protected final Boolean doCall0() throws Exception {
        // Only ManualResetRequiredException is mapped to FALSE. Any other exception from
        // resetDisplay propagates.
        try {
            getMonitor().resetDisplay(true);
            return Boolean.TRUE;
        } catch (final ManualResetRequiredException ex_) {
            getProgressSupport().logMessage("Manual reset is required.");
        }
        return Boolean.FALSE;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
        return 5;
    }

    @Override
    protected void initSubJobs() {
    }
}
