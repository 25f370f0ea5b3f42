package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestoreMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;

/**
 * Abstract implementation of a standard procedure for restoring the monitor backup or reset the monitor to the default
 * values.
 *
 * @param <MONITOR>           type of monitor
 * @param <MONITORBACKUPDATA> type of backup data
 * @param <QUALITYSETTING>    type of Restore Settings
 */
public abstract class AbstractRestoreMonitorBackupAction
        <MONITOR extends EizoDtMonitor, MONITORBACKUPDATA extends MonitorBackupData,
                QUALITYSETTING extends RestoreMonitorBackupSetting<MONITORBACKUPDATA>>
        extends AbstractQualityAction<MONITOR, RestoreMonitorBackupActionResultData, QUALITYSETTING> {
    /**
     * Stored as given, with no null check. Only subclasses read it, through getMonitorBackupData.
     */
    private final MONITORBACKUPDATA monitorBackupData;

    /**
     * Constructor.
     *
     * @param monitor          openend monitor to be used
     * @param patternGenerator opened and initialized generator to be used or null if not required
     * @param monitorBackupData monitor backup data used for restoring data
     * @param qualityJobSetting setting to be used
     * @param resultListener   result listener for this action
     * @param progressListener optional progress listener
     * @throws NullPointerException if monitor_or settingData!
     * @throws ResourceException a resource exception occurred
     */
    protected AbstractRestoreMonitorBackupAction(final MONITOR monitor, final PatternGenerator patternGenerator,
            final MONITORBACKUPDATA monitorBackupData,
            final QUALITYSETTING qualityJobSetting,
            final ResultListener<RestoreMonitorBackupActionResultData> resultListener,
            final ProgressListener... progressListener) throws ResourceException, NullPointerException {
        // patternGenerator may be null when the restore does not need one. The third argument is
        // always null here.
        super(monitor, patternGenerator, null, qualityJobSetting, resultListener, progressListener);
        this.monitorBackupData = monitorBackupData;
    } //AbstractRestoreMonitorBackupAction

    /**
     * {@inheritDoc}
     */
    @Override
    protected final RestoreMonitorBackupActionResultData createQualityData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        // The restore mode picks the data type of the result. A new restore mode needs its own
        // case here, or createQualityData throws. A null mode throws NullPointerException at the
        // switch itself, before the default branch is reached.
        switch (getQualitySetting().getRestoreMode()) {
            case RESET_TO_FACTORY_DEFAULT:
                return new RestoreMonitorBackupActionResultData(monitorInfo,
                        QualityDataType.RESET_MONITOR_TO_FACTORY_DEFAULT_DATA);
            case RESET_TO_FIRMWARE_DEFAULT:
                return new RestoreMonitorBackupActionResultData(monitorInfo,
                        QualityDataType.RESET_MONITOR_TO_FIRMWARE_DEFAULT_DATA);
            case RESTORE_DATA:
                return new RestoreMonitorBackupActionResultData(monitorInfo,
                        QualityDataType.RESTORE_MONITOR_BACKUP);
            default:
                // Only restore modes without a case reach this branch. The mode is included in the
                // message.
                throw new IllegalStateException("Undefined state " + getQualitySetting().getRestoreMode());
        } //switch
    } //createQualityData

    /**
     * Returns the monitor backup data used for restoring.
     *
     * @return monitor backup data
     */
    protected final MONITORBACKUPDATA getMonitorBackupData() {
        // Returns the same instance that was given to the constructor.
        return this.monitorBackupData;
    } //getMonitorBackupData
}
