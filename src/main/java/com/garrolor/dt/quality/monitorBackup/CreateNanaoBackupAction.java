/*
 * Backs up a NanaoLcd into NanaoBackupData typed CREATE_MONITOR_BACKUP. It reads the active LUT
 * number straight into the backup, then chooses which LUTs to save. It hands that one list of LUT
 * numbers to two sub-jobs, one saving LUT contents and one saving calibration data, and their
 * listeners store the resulting lists on the object from getQualityData. Unlike the register-based
 * backups, it never reads the settings' exclusion list.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.monitorBackup.NanaoBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.NanaoBackupLutData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a standard action for creating a monitor backup.
 */
public class CreateNanaoBackupAction extends AbstractCreateMonitorBackupAction<NanaoLcd, NanaoBackupData> {

    /**
     * Constructor.
     *
     * @param monitor monitor to be used and to store backup from
     * @param settings settings for action
     * @param resultListener resultlistener for this job
     * @param progressListeners optional progress listener
     * @throws ResourceException a resource exception occurred
     */
    public CreateNanaoBackupAction(final NanaoLcd monitor, final CreateMonitorBackupSetting settings,
            final ResultListener<NanaoBackupData> resultListener,
            final ProgressListener... progressListeners) throws ResourceException {
        super(monitor, settings, resultListener, progressListeners);
    } //CreateNanaoBackupAction

    /**
     * {@inheritDoc}
     */
    @Override
    protected final NanaoBackupData createQualityData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        return new NanaoBackupData(monitorInfo, QualityDataType.CREATE_MONITOR_BACKUP);
    } //createQualityData

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void initActionSubJobs() throws ResourceException {
        // This value is read from the monitor here, during setup, rather than inside a sub-job.
        getQualityData().setActiveLutNumber(getMonitor().getActiveLutNumber());
        final List<LutNumber> lutNumbers = new ArrayList<>();
        // A LUT is kept only if it is both valid and calibratable. For identifiers A (valid,
        // calibratable), B (valid, not calibratable) and C (invalid), only A's number is kept. If
        // none qualify, the list is empty and both jobs are still added.
        for (final LutIdentifier lutIdentifier : getMonitor().getLutIdentifiers()) {
            if (lutIdentifier.isValid() && lutIdentifier.isCalibratable()) {
                lutNumbers.add(lutIdentifier.getLutNumber());
            } //if lut valid & calibratable
        } //for lutIdentifier
        // The same lutNumbers list object goes to both jobs, so the saved LUT contents and
        // calibration data are requested for the same LUT numbers.
        addSubJob(new JobNanaoSaveLuts(lutNumbers, getMonitor(), new ResultListener<>() {
            @Override
            public void applyResult(final List<NanaoBackupLutData> result) throws Exception {
                getQualityData().setLutDataList(result);
            } //applyResult
        }, getProgressSupport().asProgressListener()));
        // Calibration data for the selected LUT numbers comes back as one list and replaces the
        // backup's calibration data list.
        addSubJob(new JobSaveCalibrationData(lutNumbers, getMonitor(),
                new ResultListener<>() {
                    @Override
                    public void applyResult(final List<CalibrationData> result) throws Exception {
                        getQualityData().setCalibrationDataList(result);
                    } //applyResult
                }, getProgressSupport().asProgressListener()));
    } //initActionSubJobs

}
