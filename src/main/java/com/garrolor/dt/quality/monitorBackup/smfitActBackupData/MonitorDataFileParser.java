package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.io.IOException;

/**
 * Parse the data file and create a MonitorBackupData object from it.
 *
 * @param <BACKUPDATA> extension of {@code MonitorBackupData}
 */
public interface MonitorDataFileParser<BACKUPDATA extends MonitorBackupData> {

    /**
     * Get the id of the error message.
     *
     * @return the message key of the occurred error
     */
    String getErrorMessageId();

    /**
     * Parse the given data and get the {@code MonitorBackupData}.
     *
     * @return the {@code MonitorBackupData} created from the data file
     * @throws IOException                    if the data file is invalid and can not be parsed
     * @throws ResourceException              if an error occurred while accessing {@code Monitor} or {@code Resources}
     * @throws DataManagerNotSupportedException if the {@code DataManager} data is not supported
     * @throws InvalidDataFormatException     if the data file is invalid and can not be parsed
     * @see #getErrorMessageId() to get the message key of the error message
     */
    BACKUPDATA getMonitorBackupData() throws IOException, ResourceException, DataManagerNotSupportedException, InvalidDataFormatException;

}
