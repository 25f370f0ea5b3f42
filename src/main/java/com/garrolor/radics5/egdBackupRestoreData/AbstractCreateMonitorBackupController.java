/*
 * Fixes the generic quality-action controller to an EizoDtMonitor and a CreateMonitorBackupSetting
 * and leaves the result type open. It adds nothing beyond the base constructor, so subclasses must
 * supply createQualityAction.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;

public abstract class AbstractCreateMonitorBackupController<MONITOR extends EizoDtMonitor, QUALITYDATA extends MonitorBackupData>
        extends AbstractQualityActionController<MONITOR, CreateMonitorBackupSetting, QUALITYDATA> {

    protected AbstractCreateMonitorBackupController(final CreateMonitorBackupSetting setting, final MONITOR monitor) throws ResourceException {
        super(setting, monitor);
    }
}
