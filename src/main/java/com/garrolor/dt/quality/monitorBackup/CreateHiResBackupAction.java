/*
 * Creates either a regular backup or factory-default data for a HiresLCD, as chosen by the mode in
 * CreateMonitorBackupSetting. createQualityData and initActionSubJobs switch on the same mode, so
 * for a given mode the data type and the registered sub-jobs agree. CREATE_BACKUP yields
 * CREATE_MONITOR_BACKUP data, filled by four saving sub-jobs whose listeners write into the object
 * from getQualityData. CREATE_FACTORY_DEFAULT yields CREATE_MONITOR_FACTORY_DEFAULT_DATA and a
 * single JobCreateHiresFactoryDefault.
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
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.util.List;

/**
 * Implementation of a standard action for creating a monitor backup.
 */
public class CreateHiResBackupAction extends AbstractCreateMonitorBackupAction<HiresLCD, EizoDtLcdBackupData> {

    /**
     * Constructor.
     *
     * @param monitor         monitor to be used and to store backup from
     * @param settings        settings for action
     * @param resultListener  resultlistener for this job
     * @param progressListeners optional progress listener
     * @throws ResourceException a resource exception occurred
     */
    public CreateHiResBackupAction(final HiresLCD monitor, final CreateMonitorBackupSetting settings,
            final ResultListener<EizoDtLcdBackupData> resultListener,
            final ProgressListener... progressListeners) throws ResourceException {
        super(monitor, settings, resultListener, progressListeners);
    } //CreateHiResBackupAction

    /**
     * {@inheritDoc}
     */
    @Override
    protected final EizoDtLcdBackupData createQualityData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        // Any mode value other than the two listed ends in an IllegalStateException that names the
        // mode.
        switch (getQualitySetting().getMode()) {
            case CREATE_BACKUP:
                return new EizoDtLcdBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
            case CREATE_FACTORY_DEFAULT:
                return new EizoDtLcdBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_FACTORY_DEFAULT_DATA);
            default:
                throw new IllegalStateException("Illegale mode " + getQualitySetting().getMode());
        } //switch
    } //createQualityData

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // For CREATE_FACTORY_DEFAULT the single job gets only the monitor and a progress listener,
        // with no result listener, so no code in this class writes into the quality data for that
        // mode.
        switch (getQualitySetting().getMode()) {
            case CREATE_BACKUP:
                initJobCreateBackupData();
                break;
            case CREATE_FACTORY_DEFAULT:
                addSubJob(new JobCreateHiresFactoryDefault(getMonitor(), getProgressSupport().asProgressListener()));
                break;
            default:
                // Other modes only trip this assertion; with assertions disabled the method
                // returns without adding any sub-job.
                assert false : "job not supported: " + getQualitySetting().getMode().name();
                break;
        } //switch
    } //initActionSubJobs

    /**
     * Registers four saving steps in order: firmware version, registers, general-purpose data and
     * LUTs. The general-purpose step uses the HiRes reader, and the LUT job is typed on HiresLCD.
     */
    private void initJobCreateBackupData() throws ResourceException {
        addSubJob(new JobSaveFirmwareVersion(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final String result) throws Exception {
                getQualityData().setFirmwareVersion(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // The settings' exclusion list is passed together with a null second argument, and the
        // reported RegisterValueMap is stored on the backup.
        addSubJob(new JobSaveRegisters(getMonitor(), null, getQualitySetting().getCreateExclusionList(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final RegisterValueMap result) throws Exception {
                        getQualityData().setRegisterValueMap(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
        // HiRes-specific reader; this code puts its byte array into the general-purpose field
        // unchanged.
        addSubJob(new JobSaveHiResGeneralPurposeData(getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final byte[] result) throws Exception {
                getQualityData().setGeneralPurposeRawData(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // Registered last; the reported LUT list replaces the backup's LUT list.
        addSubJob(new JobSaveLuts<HiresLCD>(getMonitor(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final List<MonitorBackupLutData> result) throws Exception {
                        getQualityData().setMonitorBackupLutDataList(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
    } //initJobCreateBackupData
}
