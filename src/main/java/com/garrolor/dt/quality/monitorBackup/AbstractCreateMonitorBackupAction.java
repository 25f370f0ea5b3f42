package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.quality.api.AbstractQualityAction;

/**
 * Abstract base class for a monitor backup action.
 */
public abstract class AbstractCreateMonitorBackupAction<MONITOR extends EizoDtMonitor,
        DATA extends MonitorBackupData>
        extends AbstractQualityAction<MONITOR, DATA, CreateMonitorBackupSetting> {
    /**
     * Constructor.
     *
     * @param monitor        monitor from which data has to be backed up
     * @param backupSetting  settings for backup action
     * @param resultListener result listener for this action
     * @param progress       progress listener
     * @throws ResourceException a resource exception occurred
     */
    public AbstractCreateMonitorBackupAction(final MONITOR monitor, final CreateMonitorBackupSetting backupSetting,
            final ResultListener<DATA> resultListener, final ProgressListener[] progress) throws ResourceException {
        // No pattern generator is passed here, and the third argument is null as well. Creating a
        // backup only reads from the monitor, and each subclass adds the sub jobs that do the
        // reading.
        super(monitor, null, null, backupSetting, resultListener, progress);
    } //AbstractCreateMonitorBackupAction
}
