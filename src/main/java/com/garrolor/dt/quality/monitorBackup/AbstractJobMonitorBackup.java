package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * Abstract base class for monitor backup jobs.
 *
 * @param <MONITOR> Type of monitor
 * @param <TYPE>    Type of result
 */
public abstract class AbstractJobMonitorBackup<MONITOR extends Monitor, TYPE> extends AbstractQualityJob<MONITOR, TYPE> {

    /**
     * Constructor.
     *
     * @param monitor        to be used
     * @param patternGen     generator to be used
     * @param resultListener to be used
     * @param progress       to be used
     */
    public AbstractJobMonitorBackup(final MONITOR monitor,
                                    final PatternGenerator patternGen,
                                    final ResultListener<TYPE> resultListener,
                                    final ProgressListener... progress) {
        // The third argument is always null for backup jobs. This matches
        // isMeasurementDeviceRequiredByThisCallable returning false.
        super(monitor, patternGen, null, resultListener, progress);
    } //AbstractJobMonitorBackup

    /**
     * Final and empty, so subclasses cannot add cleanup, even after an abnormal termination.
     */
    @Override
    public final void cleanUp(final boolean abnormalTermination) {
        //nothing to clean for this job
    } //cleanUp

    /**
     * Final, so no backup job can ask for a measurement device.
     */
    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    } //isMeasurementDeviceRequiredByThisCallable

    /**
     * Not final, unlike the two methods above, so a subclass may still require the pattern
     * generator it was given.
     */
    @Override
    public boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    } //isPatternGeneratorRequiredByThisCallable
}
