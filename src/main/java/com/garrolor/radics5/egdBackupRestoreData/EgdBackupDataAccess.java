/*
 * Reads a backup file once, in the constructor, and exposes some of its fields as strings. Each
 * getter throws a FILE_ACCESS BackupRestoreException when no data was loaded.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;

import java.io.File;
import java.text.SimpleDateFormat;

public class EgdBackupDataAccess {

    /**
     * Stays null when the path yields no file or loading yields no data; every getter tests it
     * first.
     */
    MonitorBackupData monitorBackupData = null;
    
    public EgdBackupDataAccess(final String backupFilePath) {
        // Load backup data
        final File fileBackup = FileAccess.getFileFromFilePath(backupFilePath);
        if (fileBackup != null) {
            this.monitorBackupData = FileAccess.loadBackupDataFromFile(fileBackup);
        }
    }
    
    public String getMonitorName() throws BackupRestoreException
    {
    	if (monitorBackupData != null)
    		return monitorBackupData.getMonitorInfo().getType();
    	else
            throw new BackupRestoreException(BackupRestoreException.Reason.FILE_ACCESS, "Get monitor name error");
    }
    public String getMonitorSerialNumber() throws BackupRestoreException
    {
    	if (monitorBackupData != null)
    		return monitorBackupData.getMonitorInfo().getSerialNumber();
    	else
            throw new BackupRestoreException(BackupRestoreException.Reason.FILE_ACCESS, "Get monitor serial number error");
    }
    public String getCreatedDate() throws BackupRestoreException
    {
    	if (monitorBackupData != null) {
    		// Formats the date as an ISO 8601 timestamp in the default time zone, followed by its
    		// offset, for example +09:00, or Z when the offset is zero.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            return sdf.format(monitorBackupData.getDate());
    	}
    	else
            throw new BackupRestoreException(BackupRestoreException.Reason.FILE_ACCESS, "Get created date error");
    }

    public String getComment() throws BackupRestoreException
    {
    	if (monitorBackupData != null)
    		return monitorBackupData.getNotes();
    	else
            throw new BackupRestoreException(BackupRestoreException.Reason.FILE_ACCESS, "Get comment error");
    }
    
}
