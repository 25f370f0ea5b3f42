/*
 * Base for restore-backup actions that take their pattern generator from the monitor being
 * restored. The constructor fetches that generator and passes it, along with the backup data, the
 * setting and the listeners, to AbstractRestoreMonitorBackupAction.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestoreMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.quality.monitorBackup.AbstractRestoreMonitorBackupAction;

/**
 * Restore monitor backup action that uses the pattern generator of the given monitor.
 */
public abstract class AbstractRestoreMonitorBackupActionForTedori<MONITOR extends EizoDtMonitor, MONITORBACKUPDATA extends MonitorBackupData, QUALITYSETTING extends RestoreMonitorBackupSetting<MONITORBACKUPDATA>>
        extends AbstractRestoreMonitorBackupAction<MONITOR, MONITORBACKUPDATA, QUALITYSETTING> {

    protected AbstractRestoreMonitorBackupActionForTedori(final MONITOR monitor, final MONITORBACKUPDATA monitorBackupData, final QUALITYSETTING backupSetting,
                              final ResultListener<RestoreMonitorBackupActionResultData> resultListener,
                              final ProgressListener[] progressListeners
    ) throws ResourceException, NullPointerException {
        // The monitor is dereferenced before the super call completes, so a null monitor fails
        // here with NullPointerException rather than inside the base action.
        super(monitor, monitor.getPatternGenerator(), monitorBackupData, backupSetting, resultListener, progressListeners);
    }
}
