/*
 * Flashes a configuration hex image into a Pixware monitor as a single backup job with no
 * sub-jobs. The constructor rejects a null image or controller and keeps both references. doCall0
 * hands them, with the job's progress adapter, to the monitor's flash routine and returns no
 * result.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

import java.io.IOException;

public class JobLoadPixwareConfigHex extends AbstractJobMonitorBackup<PixwareMonitor, Void> {

    private final byte[] configHexData;
    private final FlashUpgradeController flashUpgradeController;

    public JobLoadPixwareConfigHex(PixwareMonitor monitor, byte[] configHexData, FlashUpgradeController flashUpgradeController, ProgressListener... progressListeners) {
        // The job yields Void, so no result listener is passed to the base job.
        super(monitor, null, null, progressListeners);
        Verify.notNull("configHexData", configHexData);
        Verify.notNull("flashUpgradeController", flashUpgradeController);
        this.configHexData = configHexData;
        this.flashUpgradeController = flashUpgradeController;
    }

    public final byte[] getConfigHexData() {
        return configHexData;
    }

    public final FlashUpgradeController getFlashUpgradeController() {
        return flashUpgradeController;
    }

    @Override
    protected final Void doCall0() throws IOException, ResourceException, InvalidDataFormatException {
        // Progress reported by the flash routine reaches this job's listeners through the adapter;
        // IOException, ResourceException and InvalidDataFormatException from the monitor propagate
        // out of the job unchanged.
        getMonitor().flashConfigHexData(getConfigHexData(), getFlashUpgradeController(), getProgressSupport().asProgressListener());
        return null;
    }

    /**
     * A fixed estimate that does not depend on the length of the hex image.
     */
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Flashing of hex file is estimated at 5 seconds
        return 5;
    }

    @Override
    protected void initSubJobs() {
    }
}
