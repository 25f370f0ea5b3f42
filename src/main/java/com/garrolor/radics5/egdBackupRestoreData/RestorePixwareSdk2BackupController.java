/*
 * Controller for restoring a Pixware SDK2 backup that narrows the generic Monitor to
 * PixwareSdk2Monitor for its base class. Its only override builds the action the base class runs,
 * handing it the controller's backup data and setting.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestorePixwareSdk2BackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.quality.api.QualityAction;

public class RestorePixwareSdk2BackupController
	extends AbstractRestoreMonitorBackupController<PixwareSdk2Monitor,
													 RestorePixwareSdk2BackupSetting,
													 PixwareSdk2BackupData> {


	public RestorePixwareSdk2BackupController(
			RestorePixwareSdk2BackupSetting restoreSetting, Monitor monitor) throws ResourceException {

		// The cast is evaluated before the assert, so a wrong monitor type raises
		// ClassCastException even with assertions disabled.
		super(restoreSetting, (PixwareSdk2Monitor) monitor);
		assert (monitor instanceof PixwareSdk2Monitor);
	}


	@Override
	protected QualityAction<RestoreMonitorBackupActionResultData> createQualityAction(
			PixwareSdk2Monitor monitor,
			MeasurementDevice measurementDevice,
			ResultListener<RestoreMonitorBackupActionResultData> resultListener,
			ProgressListener... optionalProgressListeners) throws ResourceException {

		// A fresh FlashProgressListener is created for every action and serves as its
		// FlashUpgradeController, which the action passes to the config hex load job; the same
		// listener array goes to the action as its progress listeners.
		return new RestorePixwareSdk2BackupAction(
						monitor,
						getMonitorBackupData(),
						new FlashProgressListener(),
						getQualitySetting(),
						resultListener,
						optionalProgressListeners);
	}
}
