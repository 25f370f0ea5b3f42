/*
 * Restore controller for PixwareCobaltDisplay monitors: the constructor casts the monitor, and
 * createQualityAction builds a RestorePixwareCobaltBackupAction from the base controller's backup
 * data and setting, passing the caller's result and progress listeners through unchanged.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestorePixwareCobaltBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.quality.api.QualityAction;

public class RestorePixwareCobaltBackupController extends AbstractRestoreMonitorBackupController<PixwareCobaltDisplay, RestorePixwareCobaltBackupSetting, PixwareCobaltBackupData> {

	public RestorePixwareCobaltBackupController(RestorePixwareCobaltBackupSetting backupSetting, Monitor monitor) throws ResourceException {
		// The cast precedes the assert, so a monitor of the wrong type fails with
		// ClassCastException regardless of assertion settings.
		super(backupSetting, (PixwareCobaltDisplay)monitor);
		assert monitor instanceof PixwareCobaltDisplay;		
	}

	@Override
	protected QualityAction<RestoreMonitorBackupActionResultData> createQualityAction(
		PixwareCobaltDisplay monitor, MeasurementDevice measurementDevice,
		ResultListener<RestoreMonitorBackupActionResultData> resultListener,
		ProgressListener... progressListeners) throws ResourceException {

		// Each created action gets its own new FlashProgressListener as flash controller; its
		// isCancelled starts false, and nothing in that listener sets it to true.
		return new RestorePixwareCobaltBackupAction(monitor
									, getMonitorBackupData()
									, new FlashProgressListener()
				                    , getQualitySetting()
				                    , resultListener
				                    , progressListeners);
	}
}
