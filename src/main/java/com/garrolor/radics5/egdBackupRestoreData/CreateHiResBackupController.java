package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.quality.monitorBackup.CreateHiResBackupAction;

/**
 * Create Hi-Res Display Backup controller
 */
public class CreateHiResBackupController extends AbstractCreateMonitorBackupController<HiresLCD, EizoDtLcdBackupData> {
        /**
         * Constructor
         *
         * @param setting a quality action configuration
         * @param monitor a monitor on which an action is performed
         */
        public CreateHiResBackupController(final CreateMonitorBackupSetting setting, final HiresLCD monitor) throws ResourceException {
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
        protected final CreateHiResBackupAction createQualityAction(final HiresLCD monitor, final MeasurementDevice mdev, final ResultListener<EizoDtLcdBackupData> eizoDtLcdBackupData, final ProgressListener... listener) throws ResourceException {
                // mdev is ignored and not passed to the action. The listener receives the
                // EizoDtLcdBackupData result, and the progress listeners are forwarded unchanged.
                return new CreateHiResBackupAction(monitor, getQualitySetting(), eizoDtLcdBackupData, listener);
        }
}
