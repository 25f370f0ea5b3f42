/*
 * Coordinates one backup creation and one backup restore for a single monitor. Each runs through a
 * controller chosen by the monitor's runtime class, tested in this order: Hi-Res LCD, PixWare SDK
 * 2, then PixWare Cobalt. Starting an operation builds a fresh controller, records the monitor
 * name it was built for and, once the action has started, sets the matching started flag. Cancel,
 * progress and result calls must pass the same name and find the flag set, or they throw
 * IllegalStateException. Create and restore keep separate fields, so one of each can be tracked at
 * the same time.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.quality.setting.QualitySetting;
import com.garrolor.dt.commons.quality.setting.RestoreHiResBackupSetting;
import com.garrolor.dt.commons.quality.setting.RestoreMonitorBackupSetting;
import com.garrolor.dt.commons.quality.setting.RestorePixwareCobaltBackupSetting;
import com.garrolor.dt.commons.quality.setting.RestorePixwareSdk2BackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class BackupDataController {
    private final Monitor monitor;
    /**
     * Controller for the current backup creation: replaced on each start, cleared on cancel, and
     * null when the monitor is none of the three supported kinds.
     */
    private AbstractCreateMonitorBackupController<? extends Monitor, ? extends QualityData> createController = null;
    private AbstractRestoreMonitorBackupController<? extends EizoDtMonitor, ? extends RestoreMonitorBackupSetting<? extends MonitorBackupData>, ? extends MonitorBackupData> restoreController = null;
    /**
     * Name recorded when the current create controller was built; lookups compare against it with
     * equals, so while it is null every guarded call throws IllegalStateException.
     */
    private String monitorNameForCreateBackup = null;
    private String monitorNameForRestoreBackup = null;
    /**
     * True only between a start that returned normally and a cancel; guards the public cancel,
     * progress and result calls.
     */
    private boolean createStarted = false;
    private boolean restoreStarted = false;

    public BackupDataController(Monitor monitor) {
        this.monitor = monitor;
    }

    public Future<? extends QualityData> startCreateBackup(String monitorName) throws ResourceException {
        // The flag is set only after startBackup returns, so if starting throws, the flag stays
        // false (the builder reset it) and later calls for this name throw IllegalStateException
        // rather than querying a controller that never started.
        Future<? extends QualityData> futureData = startBackup(getCreateBackupController(monitorName, true));
        createStarted = true;
        return futureData;
    }

    public Future<? extends QualityData> startRestoreBackup(String monitorName, MonitorBackupData backupData) throws ResourceException {
        // A non-null backupData is what makes the restore builder create a new controller instead
        // of looking one up by name.
        Future<? extends QualityData> futureData = startBackup(getRestoreBackupController(monitorName, backupData));
        restoreStarted = true;
        return futureData;
    }

    public void cancelCreateBackup(String monitorName) throws ResourceException {
        if ((true == monitorName.equals(monitorNameForCreateBackup)) &&
            (true == createStarted)) {
            // onCancel reaches the existing controller before the reference and flag are dropped;
            // afterwards progress and cancel calls throw IllegalStateException until a new start.
            cancelBackup(getCreateBackupController(monitorName));
            createController = null;
            createStarted = false;
        } else {
            throw new IllegalStateException();
        }
    }

    public void cancelRestoreBackup(String monitorName) throws ResourceException {
        if ((true == monitorName.equals(monitorNameForRestoreBackup))  &&
            (true == restoreStarted)) {
            cancelBackup(getRestoreBackupController(monitorName));
            restoreController = null;
            restoreStarted = false;
        } else {
            throw new IllegalStateException();
        }
    }

    public int getCreateBackupProgress(String monitorName) throws ResourceException {
        if ((true == monitorName.equals(monitorNameForCreateBackup)) &&
            (true == createStarted)) {
            return getBackupProgress(getCreateBackupController(monitorName));
        } else {
            throw new IllegalStateException();
        }
    }

    public int getRestoreBackupProgress(String monitorName) throws ResourceException {
        if ((true == monitorName.equals(monitorNameForRestoreBackup))  &&
            (true == restoreStarted)) {
            return getBackupProgress(getRestoreBackupController(monitorName));
        } else {
            throw new IllegalStateException();
        }
    }

    public MonitorBackupData getBackupData(String monitorName, String comment) throws CancellationException, ExecutionException, ResourceException {
        if ((true == monitorName.equals(monitorNameForCreateBackup)) &&
            (true == createStarted)) {
            // The controller's result is cast to MonitorBackupData, so each create controller's
            // data type must be a subtype of it.
            MonitorBackupData monitorBackupData = (MonitorBackupData) getQualityData(monitorName);
            // The caller's comment is stored as the data's notes before the data is returned.
            monitorBackupData.setNotes(comment);
            return monitorBackupData;
        } else {
            throw new IllegalStateException();
        }
    }

    // Private methods
    private Monitor getMonitor() {
        return monitor;
    }

    /**
     * With bCreate true this always builds a new controller, resets createStarted and records
     * monitorName; with bCreate false it only returns the stored controller, or null when
     * monitorName differs from the recorded name.
     */
    private AbstractCreateMonitorBackupController<? extends Monitor, ? extends QualityData> getCreateBackupController(String monitorName, boolean bCreate) throws ResourceException {
        if (true == bCreate) {
            Monitor monitor = getMonitor();
            // A missing monitor throws ResourceException before any field changes, so the previous
            // controller and name stay in place.
            if (null == monitor) {
                throw new ResourceException();
            }

            // One setting in CREATE_BACKUP mode, keyed by the monitor's device id, is handed to
            // whichever controller is chosen below.
            final CreateMonitorBackupSetting setting = new CreateMonitorBackupSetting(monitor.getDeviceId());
            setting.setMode(CreateMonitorBackupSetting.CreateMonitorBackupMode.CREATE_BACKUP);
            Class<? extends Monitor> monitorClass = monitor.getClass();
            // isAssignableFrom also matches subclasses and implementers, so a monitor class that
            // fits more than one of these types takes the first matching branch.
            if (HiresLCD.class.isAssignableFrom(monitorClass)) {
                createController = new CreateHiResBackupController(setting, (HiresLCD) monitor);
            } else if (PixwareSdk2Monitor.class.isAssignableFrom(monitorClass)) {
                createController = new CreatePixwareSdk2BackupController(setting, (PixwareSdk2Monitor) monitor);
            } else if (PixwareCobaltDisplay.class.isAssignableFrom(monitorClass)) {
                createController = new CreatePixwareCobaltBackupController(setting, (PixwareCobaltDisplay) monitor);
            } else {
                // An unsupported monitor leaves no create controller, but its name is still
                // recorded below.
                createController = null;
            }
            createStarted = false;
            monitorNameForCreateBackup = monitorName;
        } else {
            if (false == monitorName.equals(monitorNameForCreateBackup)) {
                return null;
            }
        }

        return createController;
    }

    private AbstractCreateMonitorBackupController<? extends Monitor, ? extends QualityData> getCreateBackupController(String monitorName) throws ResourceException {
        return getCreateBackupController(monitorName, false);
    }

    /**
     * Mirrors the create builder: each branch makes a restore setting in RESTORE_DATA mode and
     * casts backupData to that monitor kind's data type, so data of another kind fails with
     * ClassCastException. A null backupData means a lookup by name only.
     */
    private AbstractRestoreMonitorBackupController<? extends EizoDtMonitor, ? extends RestoreMonitorBackupSetting<? extends MonitorBackupData>, ? extends MonitorBackupData> getRestoreBackupController(String monitorName, MonitorBackupData backupData) throws ResourceException {
        if (null != backupData) {
            Monitor monitor = getMonitor();
            if (null == monitor) {
                throw new ResourceException();
            }

            Class<? extends Monitor> monitorClass = monitor.getClass();
            if (HiresLCD.class.isAssignableFrom(monitorClass)) {
                final RestoreHiResBackupSetting setting = new RestoreHiResBackupSetting(monitor.getDeviceId());
                setting.setRestoreMode(RestoreMonitorBackupSetting.RestoreMonitorBackupMode.RESTORE_DATA);
                setting.setBackupData((EizoDtLcdBackupData) backupData);
                // Unlike the create controllers, restore controllers receive the monitor without a
                // cast.
                restoreController  = new RestoreHiResBackupController(setting, monitor);
            } else if (PixwareSdk2Monitor.class.isAssignableFrom(monitorClass)) {
                final RestorePixwareSdk2BackupSetting setting = new RestorePixwareSdk2BackupSetting(monitor.getDeviceId());
                setting.setRestoreMode(RestoreMonitorBackupSetting.RestoreMonitorBackupMode.RESTORE_DATA);
                setting.setBackupData((PixwareSdk2BackupData) backupData);
                restoreController  = new RestorePixwareSdk2BackupController(setting, monitor);
            } else if (PixwareCobaltDisplay.class.isAssignableFrom(monitorClass)) {
                final RestorePixwareCobaltBackupSetting setting = new RestorePixwareCobaltBackupSetting(monitor.getDeviceId());
                setting.setRestoreMode(RestoreMonitorBackupSetting.RestoreMonitorBackupMode.RESTORE_DATA);
                setting.setBackupData((PixwareCobaltBackupData) backupData);
                restoreController  = new RestorePixwareCobaltBackupController(setting, monitor);
            } else {
                restoreController = null;
            }
            restoreStarted = false;
            monitorNameForRestoreBackup = monitorName;
        } else {
            if (false == monitorName.equals(monitorNameForRestoreBackup)) {
                return null;
            }
        }

        return restoreController;
    }

    private AbstractRestoreMonitorBackupController<? extends EizoDtMonitor, ? extends RestoreMonitorBackupSetting<? extends MonitorBackupData>, ? extends MonitorBackupData> getRestoreBackupController(String monitorName) throws ResourceException {
        return getRestoreBackupController(monitorName, null);
    }

    private QualityData getQualityData(String monitorName) throws CancellationException, ResourceException, ExecutionException {
        // Looks up by name with no started check; the public caller has already checked both.
        return getCreateBackupController(monitorName).getQualityData();
    }

    /**
     * These three helpers only forward to the controller, which must be non-null.
     */
    private Future<? extends QualityData> startBackup(AbstractQualityActionController<? extends Monitor, ? extends QualitySetting, ? extends QualityData> controller) throws ResourceException {
        return controller.startQualityAction();
    }

    private void cancelBackup(AbstractQualityActionController<? extends Monitor, ? extends QualitySetting, ? extends QualityData> controller) {
        controller.onCancel();
    }

    private int getBackupProgress(AbstractQualityActionController<? extends Monitor, ? extends QualitySetting, ? extends QualityData> controller) {
        return controller.getProgress();
    }

}
