/*
 * Backs up a PixwareCobaltDisplay into PixwareCobaltBackupData typed CREATE_MONITOR_BACKUP,
 * whatever mode the settings hold. initActionSubJobs registers three sub-jobs in order: firmware
 * version, configuration hex bytes and register values. Their anonymous listeners write each
 * result into the matching field of the object from getQualityData. There is no LUT or
 * general-purpose step as in the Generation1 and HiRes actions.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;

/**
 * Implementation of a standard action for creating a monitor backup.
 */
public class CreatePixwareCobaltBackupAction
        extends AbstractCreateMonitorBackupAction<PixwareCobaltDisplay, PixwareCobaltBackupData> {
    /**
     * Constructor.
     *
     * @param monitor         monitor to be used and to store backup from
     * @param settings        settings for action
     * @param resultListener  resultlistener for this job
     * @param progressListeners optional progress listener
     * @throws ResourceException a resource exception occurred
     */
    public CreatePixwareCobaltBackupAction(final PixwareCobaltDisplay monitor, final CreateMonitorBackupSetting settings,
            final ResultListener<PixwareCobaltBackupData> resultListener,
            final ProgressListener... progressListeners) throws ResourceException {
        // The base passes null for the pattern generator, so only the monitor and the settings
        // drive this action.
        super(monitor, settings, resultListener, progressListeners);
    } //CreatePixwareCobaltBackupAction

    /**
     * {@inheritDoc}
     */
    @Override
    protected final PixwareCobaltBackupData createQualityData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {

        return new PixwareCobaltBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
    } //createQualityData

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // The listener runs when the job reports its result and stores the firmware version string
        // on the backup data held by this action.
        addSubJob(new JobSaveFirmwareVersion(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final String result) throws Exception {
                getQualityData().setFirmwareVersion(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // Pixware-specific step; this code keeps the configuration as a raw byte array on the
        // backup and does not parse it.
        addSubJob(new JobSavePixwareConfigHex(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final byte[] result) throws Exception {
                getQualityData().setConfigHexData(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // Same register capture as the other LCD backups: the settings' exclusion list and a null
        // second argument go in, and the resulting RegisterValueMap is stored on the backup.
        addSubJob(new JobSaveRegisters(getMonitor(), null, getQualitySetting().getCreateExclusionList(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final RegisterValueMap result) throws Exception {
                        getQualityData().setRegisterValueMap(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
    } //initActionSubJobs
}
