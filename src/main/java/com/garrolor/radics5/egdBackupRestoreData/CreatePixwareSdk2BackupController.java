package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.quality.monitorBackup.CreatePixwareSdk2BackupAction;

/**
 * Create PixWare SDK 2 backup data controller
 */
public class CreatePixwareSdk2BackupController extends AbstractCreateMonitorBackupController<PixwareSdk2Monitor, PixwareSdk2BackupData> {

        /**
         * Constructor
         *
         * @param setting a quality action configuration
         * @param monitor a monitor on which an action is performed
         */
        public CreatePixwareSdk2BackupController(final CreateMonitorBackupSetting setting, final PixwareSdk2Monitor monitor) throws ResourceException {
                // The base class keeps the setting and monitor. createQualityAction reads the
                // setting back through getQualitySetting.
                super(setting, monitor);
        }

        /**
         * Create a quality action with corresponding controller parameters.
         *
         * @param monitor             a monitor to back up
         * @param mdev                measuring instrument   (unused)
         * @param eizoDtLcdBackupData create backup action result
         * @return a configured quality action
         */
        @Override
        protected final CreatePixwareSdk2BackupAction createQualityAction(final PixwareSdk2Monitor monitor, final MeasurementDevice mdev, final ResultListener<PixwareSdk2BackupData> eizoDtLcdBackupData, final ProgressListener... listener) throws ResourceException {
                // mdev is ignored and not passed to the action. The result listener, despite its
                // name, receives PixwareSdk2BackupData, and the progress listeners are forwarded
                // unchanged.
                return new CreatePixwareSdk2BackupAction(monitor, getQualitySetting(), eizoDtLcdBackupData, listener);
        }
}
