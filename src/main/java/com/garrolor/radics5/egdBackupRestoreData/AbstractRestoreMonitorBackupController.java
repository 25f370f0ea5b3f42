/*
 * Fixes the quality-action controller to restore actions whose result is
 * RestoreMonitorBackupActionResultData. It adds lazy access to the backup data carried by the
 * restore setting.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestoreMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;

public abstract class AbstractRestoreMonitorBackupController<MONITOR extends EizoDtMonitor, QUALITYSETTING extends RestoreMonitorBackupSetting<MONITORBACKUPDATA>, MONITORBACKUPDATA extends MonitorBackupData>
        extends AbstractQualityActionController<MONITOR, QUALITYSETTING, RestoreMonitorBackupActionResultData> {

    /**
     * Filled only by getMonitorBackupData, and only in RESTORE_DATA mode; in any other mode it
     * stays null.
     */
    private MONITORBACKUPDATA monitorBackupData;

    protected AbstractRestoreMonitorBackupController(final QUALITYSETTING setting, final MONITOR monitor) throws ResourceException {
        super(setting, monitor);
    }

    /**
     * Returns the monitor backup data. If the restore mode is RESTORE_DATA, the
     * monitor backup data set in the {@link RestoreMonitorBackupSetting} is returned.
     *
     * @return the monitor backup data
     */
    @SuppressWarnings("unchecked")
    public MONITORBACKUPDATA getMonitorBackupData() {
        // The first call in RESTORE_DATA mode copies the setting's backup data, and later calls
        // return that cached value, so a later change to the setting is not seen. If the setting
        // returns null, the lookup repeats on the next call.
        if(this.monitorBackupData == null && this.getQualitySetting().getRestoreMode() == RestoreMonitorBackupSetting.RestoreMonitorBackupMode.RESTORE_DATA) {
            this.monitorBackupData 	= this.getQualitySetting().getBackupData();
        }

        return this.monitorBackupData;
    }

}
