package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.NanaoBackupLutData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Replaces every LUT on the monitor with the LUTs from the backup.
 */
public class JobNanaoLoadLuts extends AbstractJobMonitorBackup<NanaoLcd, Collection<String>> {

    private final List<NanaoBackupLutData> lutData;

    /**
     * @param backupLuts List of {@link NanaoBackupLutData} to be written into the monitor
     * @param monitor {@link NanaoLcd}
     * @param resultListener The listener who will receive the result upon completion of the job
     * @param progressListeners Any listeners that will receive progress notification
     */
    public JobNanaoLoadLuts(List<NanaoBackupLutData> backupLuts, NanaoLcd monitor, ResultListener<Collection<String>> resultListener, ProgressListener... progressListeners) {
        super(monitor, null, resultListener, progressListeners);
        this.lutData = backupLuts;
    }

    @Override
    protected final Collection<String> doCall0() throws Exception {

        Collection<String> errorStrings = new ArrayList<>();

        // Delete all luts
        LutAccessHelper.eraseAllLuts(getMonitor());
        // All LUTs are erased before any backup LUT is written. A failure part way leaves only the
        // LUTs written so far.
        LutAccessHelper.resetCachedLutIdentifiers(getMonitor());

        // Write all luts from backup
        List<NanaoBackupLutData> backupLutList = getLutData();
        // A null backup list erases all LUTs and writes none.
        getProgressSupport().setMaxValue(backupLutList.size());

        for (NanaoBackupLutData monitorBackupLutData : backupLutList) {
            // The selector is set to the storage position before that slot's LUT data and
            // registers are written.
            getMonitor().getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(monitorBackupLutData.getStoragePosition());

            // set calibrationmode before writing LUT to monitor
            getMonitor().setCalibrationMode(true);
            // Color temperature and direct matrix are skipped when the backup has no value or the
            // monitor lacks the register. Calibration mode is switched off in finally, also when a
            // write throws, which ends the job.
            try {
                // Write LUT to monitor
                getMonitor().getLutAccess().writeLUT(getMonitor().getLutAccess().getLutData(monitorBackupLutData.getLutRawData()));

                // Write backlight register
                getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).write(monitorBackupLutData.getBacklight());

                // Write color temperature register
                if (monitorBackupLutData.getColorTemperature() != null && getMonitor().hasRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE)) {
                    getMonitor().getNumberRegister(RegisterIdent.NANAO_COLOR_THEMPERATURE).write(monitorBackupLutData.getColorTemperature());
                }

                // Write direct matrix
                if (monitorBackupLutData.getDirectMatrix() != null && getMonitor().hasRegister(RegisterIdent.NANAO_DIRECTMATRIX)) {
                    getMonitor().<Register<byte[]>>getRegister(RegisterIdent.NANAO_DIRECTMATRIX).write(monitorBackupLutData.getDirectMatrix());
                }

                // Write model tag
                if (monitorBackupLutData.getModelTag() != null) {
                    // The model tag is written only when the backup has one; backlight is always
                    // written.
                    getMonitor().getLutIdentifierAdapter().writeGammaModelTag(monitorBackupLutData.getModelTag(),
                            monitorBackupLutData.getNumber(),
                            monitorBackupLutData.getStoragePosition().intValue());
                }
            } finally {
                getMonitor().setCalibrationMode(false);
            }
            // Progress: increase number of completely processed LUTs
            getProgressSupport().increment();
        }
        return errorStrings;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
        // Approx. 3 seconds estimated
        return 3;
    }

    @Override
    protected void initSubJobs() {
    }

    private List<NanaoBackupLutData> getLutData() {
        if (lutData == null) {
            return new ArrayList<>(0);
        }
        return lutData;
    }
}
