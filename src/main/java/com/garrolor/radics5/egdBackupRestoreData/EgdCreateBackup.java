package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.progress.NativeProgress;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Creates a backup of one monitor and writes it to backupFilePath through a temporary file.
 * Progress is reported to NativeProgress while the action runs.
 */
public class EgdCreateBackup {

    private final Monitor monitor;
    private final String backupFilePath;
    private final String comment;
    private String tempFilePath;
    private boolean isCancel = false;
    private BackupDataController backupController;
    private NativeProgress nativeProgress = new NativeProgress(this);
    private long context;

    /**
     * Constructor.
     * 
     * @param monitor
     *            monitor to back up.
     * @param backupFilePath
     *            path of the backup file.
     * @param comment
     *            comment stored with the backup data.
     * @param context
     *            caller context.
     */
    public EgdCreateBackup(Monitor monitor, String backupFilePath, String comment, long context) {
        this.monitor = monitor;
        this.backupFilePath = backupFilePath;
        this.comment = comment;
        this.context = context;
    }

    /**
     * A new controller is built on each call. A user cancel is reported as USERCANCEL, other
     * failures as ERROR_EXECUTE, and an InvocationTargetException is unwrapped to its cause.
     */
    public void executeBackup() throws BackupRestoreException {
        backupController = new BackupDataController(monitor);
        try {
            this.createBackUpData();
            this.saveBackupData();
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new BackupRestoreException((e instanceof InterruptedException && this.isCancel)
                ? BackupRestoreException.Reason.USERCANCEL
                : BackupRestoreException.Reason.ERROR_EXECUTE, e);
        } catch (InvocationTargetException e) {
        	// saveBackupData error
            throw new BackupRestoreException(BackupRestoreException.Reason.ERROR_EXECUTE, e.getCause());
        }
    }

    public void cancel() {
        isCancel = true;
    }

    public long getContext() {
        return this.context;
    }

    private void createBackUpData() throws IOException, InterruptedException, ExecutionException {
        // The device type is the name key, and every later controller call must pass the same
        // value.
        Future<?> future = backupController.startCreateBackup(monitor.getDeviceType());

        // Polls every 250 ms and pushes progress before each cancel check. Progress is pushed once
        // more after the loop so the final value is reported.
        while (!future.isDone()) {
            updateProgressValue();
            // Cancel only ends this wait, by throwing. executeBackup reports it as USERCANCEL,
            // and cancelCreateBackup is not called.
            if (this.isCancel == true) {
                // user cancel.
                throw new InterruptedException("Cancel request");
            }
            Thread.sleep(250L);
        }
        updateProgressValue();

        // Passes on a failure of the action as an ExecutionException.
        future.get();
    }

    private void saveBackupData()
        throws IOException, CancellationException, ExecutionException, InvocationTargetException
    {
        // Backup data is first written to a temporary file
        boolean backupSuccess = false;
        // This sets tempFilePath as a side effect, and the rename and the finally block rely on
        // it.
        final File fileBackup = getFileForCreateBackup(this.backupFilePath);
        try {

        	// At this time, it is saved with the temporary file name
			FileAccess.saveBackupDataToFile(fileBackup,
					backupController.getBackupData(monitor.getDeviceType(), comment));

		    // It is renamed from the temporary file name to the regular file name
			if (!FileAccess.renameFile(this.tempFilePath, this.backupFilePath)) {
				// Wrapping in InvocationTargetException lets executeBackup report the IOException
				// as the cause.
				throw new InvocationTargetException(new IOException());
			}
			backupSuccess = true;
		} catch (Throwable e) {
			throw e;
		} finally {
		    // If backup is successful and backupFilePath and tempFilePath are same,
			// it is saved in the temporary file. So not delete the temporary file.
			if ( (!backupSuccess || !backupFilePath.equals(tempFilePath))
		      && (!FileAccess.deleteFile(this.tempFilePath))) {
				// If deleting the temporary file fails after a successful backup,
				// report it as an error
				if (backupSuccess ) {
					throw new InvocationTargetException(new IOException());
				}
			}
		}
    }

    private  void updateProgressValue() throws ResourceException {
        int newProgress = backupController.getCreateBackupProgress(monitor.getDeviceType());
        this.nativeProgress.setProgress(newProgress);
    }

    // For temporary file
    private File getFileForCreateBackup(String backupFilePath) throws IOException {
        File file = null;
        if (backupFilePath != null) {
            // FileAccess derives the temp path from backupFilePath, and it may equal that path.
            this.tempFilePath =FileAccess.getTempFilePath(backupFilePath);
            file = FileAccess.getFileFromFilePath(this.tempFilePath);
            FileAccess.createFile(file);
        }
        return file;
    }
}
