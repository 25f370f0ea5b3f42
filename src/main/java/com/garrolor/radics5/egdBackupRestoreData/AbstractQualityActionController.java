/*
 * Runs one quality action on a monitor and lets a caller poll it. The constructor stores the
 * setting and monitor and calls create; startQualityAction then builds the action through the
 * subclass factory and starts it. getProgress polls the shared progress listener, and
 * getQualityData blocks on the stored future. onCancel cancels the running action and drops it,
 * after which progress reads 0.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.setting.QualitySetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.quality.api.QualityAction;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class AbstractQualityActionController<MONITOR extends Monitor, QUALITYSETTING extends QualitySetting, QUALITYDATA extends QualityData> {

    private MONITOR monitor                              = null;
    private QUALITYSETTING qualitySetting                = null;
    private Future<QUALITYDATA> resultFuture             = null;
    private QualityAction<QUALITYDATA> startedQualityAction = null;
    private MonitorAccessProgressListener progressListener = null;

    protected AbstractQualityActionController(final QUALITYSETTING setting, final MONITOR monitor) throws ResourceException {
        qualitySetting = setting;
        this.monitor   = monitor;
        // create runs inside this constructor, so a subclass override executes before that
        // subclass's own field initializers have run.
        this.create();
    }

    /**
     * Creates and starts the quality action.
     * @return the future delivering the result of the started action
     */
    public Future<QUALITYDATA> startQualityAction() throws ResourceException {
        // No measurement device or result listener is supplied. The lazily built progress listener
        // is the only observer, and it is the same instance that getProgress later reads.
        final QualityAction<QUALITYDATA> action = this.createQualityAction(this.getMonitor(),null,null,this.getProgressListener());
        this.resultFuture       = action.start();
        this.startedQualityAction = action;
        return this.resultFuture;

    }

    public void onCancel() {
        if(this.startedQualityAction != null) {
            this.startedQualityAction.cancel();
            this.startedQualityAction = null;
        }
    }

    public int getProgress() {
        if(this.startedQualityAction != null) {
            return this.getProgressListener().getProgress();
        } else {
            return 0;
        }
    }

    /**
     * Throws IllegalStateException if startQualityAction was never called; otherwise it waits for
     * the action to finish.
     */
    public QualityData getQualityData() throws ExecutionException,CancellationException{
        if(this.resultFuture == null) {
            throw new IllegalStateException();
        }
        QualityData qualityData = null;

        try {
            // Blocks until the action completes, and a failure inside the action surfaces as
            // ExecutionException.
            qualityData = this.resultFuture.get();
        } catch(final InterruptedException e) {
            // an interruption is reported as cancellation
            throw new CancellationException();
        }
        return qualityData;
    }


    protected abstract QualityAction<QUALITYDATA> createQualityAction(MONITOR monitor,MeasurementDevice mdev,ResultListener<QUALITYDATA> resultListener,ProgressListener... progressListener) throws ResourceException;

    protected void create() throws ResourceException {
        // Runs from the constructor, before any action is started.
        this.getMonitor().resetCachedRegisterValues(false);
    }

    protected MONITOR getMonitor() {
        return this.monitor;
    }

    protected QUALITYSETTING getQualitySetting() {
        return this.qualitySetting;
    }

    protected MonitorAccessProgressListener getProgressListener() {
        // Created on first use and then reused, so the progress reported to the started action is
        // what getProgress returns.
        if(this.progressListener == null) {
            this.progressListener = new MonitorAccessProgressListener();
        }

        return this.progressListener;
    }


}
