package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.quality.monitorBackup.CreatePixwareCobaltBackupAction;

/**
 * Create PixWare Cobalt backup data controller
 */
public class CreatePixwareCobaltBackupController extends AbstractCreateMonitorBackupController<PixwareCobaltDisplay, PixwareCobaltBackupData> {
        /**
         * Constructor
         *
         * @param setting a quality action configuration
         * @param monitor a monitor on which an action is performed
         */
        public CreatePixwareCobaltBackupController(final CreateMonitorBackupSetting setting, final PixwareCobaltDisplay monitor) throws ResourceException {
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
        protected final CreatePixwareCobaltBackupAction createQualityAction(final PixwareCobaltDisplay monitor, final MeasurementDevice mdev, final ResultListener<PixwareCobaltBackupData> eizoDtLcdBackupData, final ProgressListener... listener) throws ResourceException {
                // mdev is ignored and not passed to the action. The result listener, despite its
                // name, receives PixwareCobaltBackupData, and the progress listeners are forwarded
                // unchanged.
                return new CreatePixwareCobaltBackupAction(monitor, getQualitySetting(), eizoDtLcdBackupData, listener);
        }
}
