/*
 * Wraps a QualityCallable so that its result is handed to a ResultListener once computed. apply
 * returns the callable itself when no listener is given. Cleanup, requirement queries and the time
 * estimate all delegate to the wrapped callable.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;

public class QualityResultCallable<T> extends AbstractQualityJob<Monitor, T> {

    private final QualityCallable<T> callable;
    private final ResultListener<T> listener;

    public QualityResultCallable(Monitor monitor,
            QualityCallable<T> callable, ResultListener<T> listener) {
        // Only the monitor reaches the superclass, and the other three arguments are null.
        super(monitor, null, null, null);
        this.callable = callable;
        this.listener = listener;
    }
    
    public static <T> QualityCallable<T> apply(Monitor monitor,
            QualityCallable<T> callable, ResultListener<T> resultListener) {
        // With a null listener no wrapper is built, so doCall0 never calls applyResult on null.
        if (resultListener == null) {
            return callable;
        } else {
            return new QualityResultCallable<>(monitor, callable, resultListener);
        }
    }
    
    @Override
    public void cleanUp(boolean abnormalTermination) throws Exception {
        callable.cleanUp(abnormalTermination);
    }

    @Override
    public boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException {
        return callable.isMeasurementDeviceRequiredByThisCallable();
    }

    @Override
    public boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException {
        return callable.isPatternGeneratorRequiredByThisCallable();
    }

    @Override
    protected void initSubJobs() throws ResourceException {
        // nothing to do
    }

    @Override
    protected T doCall0() throws Exception {
        // The listener runs on the calling thread after call() returns. If call() throws, the
        // listener is skipped, and if the listener throws, the result is not returned.
        T result = callable.call();
        listener.applyResult(result);
        return result;
    }

    @Override
    protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        return callable.getEstimatedRunningTimeInSeconds();
    }

}
