package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

import java.util.function.Function;

/**
 * Very simple implementation of a quality callable, containing one runnable
 * being executed with the methods of the associated monitor.
 * 
 */
public class SimpleQualityCallable extends AbstractQualityJob<Monitor, Void> {

    private final Function<Monitor, Void> runnable;

    /**
     * The function is given the monitor; it uses neither pattern generator nor measurement device.
     */
    public SimpleQualityCallable(Monitor monitor, Function<Monitor, Void> runnable) {
        super(monitor, null, null, null);
        this.runnable = runnable;
    }

    @Override
    public void cleanUp(boolean abnormalTermination) throws Exception {
        // nothing to do
    }

    @Override
    public boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    @Override
    protected void initSubJobs() throws ResourceException {
        // nothing to do
    }

    @Override
    protected Void doCall0() throws Exception {
        // Any value returned by the function is discarded; the call always yields null.
        runnable.apply(getMonitor());
        return null;
    }

    @Override
    protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Fixed estimate of one second, whatever the function does.
        return 1;
    }

}
