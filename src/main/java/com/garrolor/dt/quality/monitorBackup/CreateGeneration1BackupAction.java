/*
 * Builds a backup of a Generation1Monitor as EizoDtLcdBackupData typed CREATE_MONITOR_BACKUP.
 * initActionSubJobs registers four sub-jobs in this order: firmware version, register values,
 * general-purpose raw data and LUTs. Each sub-job gets an anonymous ResultListener that writes its
 * result into the matching setter of the object returned by getQualityData, so the backup is
 * filled in piece by piece as results arrive. All sub-jobs report progress through the action's
 * shared progress support, and no mode from the settings is consulted.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupLutData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Generation1Monitor;

import java.util.List;

/**
 * Implementation of a standard action for creating a monitor backup.
 */
public class CreateGeneration1BackupAction
        extends AbstractCreateMonitorBackupAction<Generation1Monitor, EizoDtLcdBackupData> {

    /**
     * Constructor.
     * @param monitor  monitor to be used and to store backup from
     * @param settings settings for action
     * @param resultListener resultlistener for this job
     * @param progressListeners optional progress listener
     * @throws ResourceException a resource exception occurred
     */
    public CreateGeneration1BackupAction(final Generation1Monitor monitor,
            final CreateMonitorBackupSetting settings,
            final ResultListener<EizoDtLcdBackupData> resultListener,
            final ProgressListener... progressListeners) throws ResourceException {
        // The abstract base passes null for the pattern generator, so this action works only with
        // the monitor and the settings.
        super(monitor, settings, resultListener, progressListeners);
    } //CreateGeneration1BackupAction

    /**
     * {@inheritDoc}
     */
    @Override
    protected final EizoDtLcdBackupData createQualityData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        // The settings' mode is not read here, so every backup made by this class is typed
        // CREATE_MONITOR_BACKUP.
        return new EizoDtLcdBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
    } //createQualityData

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // Each listener writes into the action's shared backup data object rather than returning a
        // value; here the firmware version string is stored as reported.
        addSubJob(new JobSaveFirmwareVersion(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final String result) throws Exception {
                getQualityData().setFirmwareVersion(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // The settings' create exclusion list is handed to the register job together with a null
        // second argument, and the reported RegisterValueMap replaces the backup's register map.
        addSubJob(new JobSaveRegisters(getMonitor(), null, getQualitySetting().getCreateExclusionList(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final RegisterValueMap result) throws Exception {
                        getQualityData().setRegisterValueMap(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
        // Generation1-specific reader for the general-purpose area; this code stores its byte
        // array unchanged.
        addSubJob(new JobSaveGeneration1GeneralPurposeData(getMonitor(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final byte[] result) throws Exception {
                        getQualityData().setGeneralPurposeRawData(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
        // Registered last; the list of LUT data it reports replaces the backup's LUT list.
        addSubJob(new JobSaveLuts<Generation1Monitor>(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final List<MonitorBackupLutData> result) throws Exception {
                getQualityData().setMonitorBackupLutDataList(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
    } //initActionSubJobs
}
