/*
 * Supplies the SDK2-specific steps that AbstractMonitorDataFileParser calls when reading a monitor
 * backup file from the given stream. It builds the PixwareSdk2BackupData container, names
 * SDK2OperationProtocol as the protocol and offers the current monitor's device type as the only
 * type name. It hands the data manager section to a DataManager, which reads it from the
 * superclass's buffered reader.
 */
package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.SDK2OperationProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a concrete class for parsing PixwareSdk2 data Files
 */
public class PixwareDataFileParser extends AbstractMonitorDataFileParser<PixwareSdk2BackupData> {


    /**
     * Constructor
     * @param inputStream the inputStream to parse
     * @param monitor the used monitor
     */
    public PixwareDataFileParser(final InputStream inputStream, final Monitor monitor) {
        super(inputStream, monitor);
    }


    @Override
    protected final PixwareSdk2BackupData createMonitorBackupData() throws IOException, ResourceException {
        // The backup is tagged CREATE_MONITOR_BACKUP and carries the monitor info built by the
        // superclass; an IOException or ResourceException from building it propagates to the
        // caller.
        return new PixwareSdk2BackupData(createMonitorInfo(), QualityDataType.CREATE_MONITOR_BACKUP);
    }


    @Override
    protected final Class<? extends CommProtocol> getCommProtocolClass() {
        return SDK2OperationProtocol.class;
    }


    @Override
    protected final List<String> getPossibleMonitorTypeNames() throws ResourceException {
        final List<String> possibleNames = new ArrayList<>();
        // The list holds exactly one entry, the device type reported by the connected monitor.
        possibleNames.add(getMonitor().getDeviceType());
        return possibleNames;
    }


    @Override
    protected final void parseFurtherData(final PixwareSdk2BackupData pixwareSdk2BackupData) {
        // no further data to parse
    }


    @Override
    protected final void parseDataManager(final PixwareSdk2BackupData pixwareSdk2BackupData, final FileHeader fileHeader)
            throws ResourceException, DataManagerNotSupportedException, IOException, InvalidDataFormatException {

        // A monitor of any other class cannot give DataManager access, so parsing ends with a
        // ResourceException rather than skipping the section.
        if (getMonitor() instanceof PixwareSdk2Monitor) {
            final DataManager dataManager = new DataManager((PixwareSdk2Monitor) getMonitor());
            if (dataManager.isDataManagerSupported()) {
                // The DataManager reads its section from the reader shared with the superclass,
                // given the monitor type, serial number and date taken from the file header.
                dataManager.readFromBufferedReader(getBufferedReader(), fileHeader.getMonitorType(),
                        fileHeader.getSerialNumber(), fileHeader.getDate());
            } else {
                // An SDK2 monitor without data manager support also stops the backup, with a
                // DataManagerNotSupportedException.
                throw new DataManagerNotSupportedException("Can't create Backup, DataManager is not supported!");
            }
        } else {
            throw new ResourceException("the monitor isn't a PixwareSdk2Monitor, so it doesn't support data manager access");
        }
    }

}
