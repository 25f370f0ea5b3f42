/*
 * Restore controller for HiresLCD monitors: the constructor casts the monitor to HiresLCD, and
 * createQualityAction builds a RestoreHiResBackupAction from the backup data and setting held by
 * the base controller, passing the caller's result and progress listeners through unchanged.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestoreHiResBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.quality.api.QualityAction;

public class RestoreHiResBackupController extends AbstractRestoreMonitorBackupController<HiresLCD, RestoreHiResBackupSetting, EizoDtLcdBackupData> {

	public RestoreHiResBackupController(RestoreHiResBackupSetting qualitySetting, Monitor monitor) throws ResourceException {
		// The cast comes before the assert, so a monitor of the wrong type fails with
		// ClassCastException even with assertions off.
		super(qualitySetting, (HiresLCD)monitor);
		assert monitor instanceof HiresLCD;		
	}
	
	@Override
	protected QualityAction<RestoreMonitorBackupActionResultData> createQualityAction(
		HiresLCD monitor, MeasurementDevice measurementDevice,
		ResultListener<RestoreMonitorBackupActionResultData> resultListener,
		ProgressListener... progressListeners) throws ResourceException {
		
		return new RestoreHiResBackupAction(monitor, getMonitorBackupData(), getQualitySetting(), 
				                                resultListener, progressListeners);
	}

}
