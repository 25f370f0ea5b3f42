/*
 * Restores a monitor from a backup file and then refreshes its matching calibration data.
 * executeRestore builds a fresh BackupDataController, loads the file, starts the restore and polls
 * it, passing progress to a NativeProgress. Once the restore succeeds, it returns the
 * CalibrationHistoryInfo list produced from the monitor's LUT identifiers. There is no cancel
 * path.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.progress.NativeProgress;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class EgdRestoreBackup {

    private final Monitor monitor;
    private final String backupFilePath;
    private BackupDataController backupController;
    private NativeProgress nativeProgress = new NativeProgress(this);
    private long context;

    /**
     * Constructor.
     * 
     * @param monitor
     *            monitor to restore.
     * @param backupFilePath
     *            path of the backup file.
     * @param context
     *            caller context.
     */
    public EgdRestoreBackup(Monitor monitor, String backupFilePath, long context) {
        this.monitor = monitor;
        this.backupFilePath = backupFilePath;
        this.context = context;
    }

    public List<CalibrationHistoryInfo> executeRestore() throws BackupRestoreException {
        backupController = new BackupDataController(monitor);

        // Load backup data
        final File fileBackup = FileAccess.getFileFromFilePath(this.backupFilePath);
        final MonitorBackupData backupData = FileAccess.loadBackupDataFromFile(fileBackup);
        // When loading yields no data, it is reported as FILE_ACCESS before any restore starts.
        if (backupData == null) {
            throw new BackupRestoreException(BackupRestoreException.Reason.FILE_ACCESS, "Load backup data error");
        }

        try {
            // The device type serves as the monitor name; the progress queries below pass the same
            // value so they satisfy the controller's name check.
            Future<?> future = backupController.startRestoreBackup(monitor.getDeviceType(), backupData);

            // Polls every 250 ms, reporting progress on each pass, until the restore's future is
            // done.
            while (!future.isDone()) {
                updateProgressValue();
                Thread.sleep(250L);
            }
            // One more update after the loop, so the final progress value reaches NativeProgress.
            updateProgressValue();
            // A failed restore is rethrown here as ExecutionException, so calibration data is
            // updated only after a successful restore.
            future.get();
            
            JobUpdateMatchingCalibrationData matchingCalData = new JobUpdateMatchingCalibrationData(monitor);
            LutHandler lutHandler = monitor.getLutHandler();
            // updateMatchingCalibrationData
            return matchingCalData.updateMatchingCalibrationData(lutHandler.getLutIdentifiers());

        } catch (ResourceException | InterruptedException | ExecutionException | ExtractException e) {
            // Every caught failure, including an interrupted sleep, is reported as ERROR_EXECUTE,
            // with the original exception as its cause.
            throw new BackupRestoreException(BackupRestoreException.Reason.ERROR_EXECUTE, e);
        }
    }

    public long getContext() {
        return this.context;
    }

    private  void updateProgressValue() throws ResourceException {
        int newProgress = backupController.getRestoreBackupProgress(monitor.getDeviceType());
        this.nativeProgress.setProgress(newProgress);
    }
}
