/*
 * Resets a HiRes LCD to firmware defaults, erases three flash sectors in a fixed order, then
 * clears cached monitor state. The progress bar has five steps. Any ResourceException on an erase
 * is retried within one budget of 21 attempts shared by all sectors.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

public class JobResetHiResToFirmwareDefaults extends AbstractJobMonitorBackup<HiresLCD, Void> {

    public JobResetHiResToFirmwareDefaults(HiresLCD monitor, ProgressListener... progressListeners) {
        super(monitor, null, null, progressListeners);
    }

    @Override
    protected final Void doCall0() throws Exception {
        // Restore firmware defaults and erase all flash sectors that may affect HiRes,
        // retrying failed erases up to 21 attempts in total

        FlashSector[] flashSectors = {
            FlashSector.GENERAL_PURPOSE,
            FlashSector.LUT_IDENTIFIER,
            FlashSector.LUTS
        };

        // One step for the defaults restore, one per erased sector and one after the caches are
        // reset: 1 + 3 + 1 = 5.
        getProgressSupport().setMaxValue(5);

        getMonitor().getEepromAccess().restoreFirmwareDefaults();
        getProgressSupport().increment();

        int currFlashSectorIdx = 0;
        // A failed erase leaves the index on the same sector, so attempts are shared; e.g. two
        // failures on LUTS still finish after five attempts. Only ResourceException is retried,
        // and other exceptions end the job at once.
        for (int i = 0; i < 21; i++) {
            try {
                getMonitor().getFlashAccess().eraseFlashSector(flashSectors[currFlashSectorIdx]);
                currFlashSectorIdx++;
                getProgressSupport().increment();

                // Caches are reset only once all three sectors are erased, so reads after this
                // come from the monitor.
                if (currFlashSectorIdx == flashSectors.length) { // everything successfully executed...
                    // ... reset cache and return
                    getMonitor().resetCachedRegisterValues(false);
                    LutAccessHelper.resetCachedLutIdentifiers(getMonitor());
                    getMonitor().resetCachedGeneralPurposeData();
                    getProgressSupport().increment();
                    return null;
                }
            } catch (ResourceException re) {
                LogHelper.warn(JobResetHiResToFirmwareDefaults.class, "Erase flash sector " + flashSectors[currFlashSectorIdx] + " failed one time");
            }
        }
        // Reached only when all 21 attempts are used up; the message names the sector still
        // pending.
        throw new ResourceException("Erase flash sector " + flashSectors[currFlashSectorIdx] + " failed");
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
        // Approx. 5 seconds needed to reset HiRes
        return 5;
    }

    @Override
    protected void initSubJobs() {
    }
}
