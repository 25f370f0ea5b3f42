/*
 * Restores a PixwareCobaltDisplay with three sub-jobs added in order: loading the config hex
 * through the flash upgrade controller, loading registers while skipping the cobalt exclusion
 * list, and resetting the monitor. Each job reports through the action's progress support.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.setting.RestorePixwareCobaltBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractCobaltRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.quality.api.JobResetPixwareMonitor;
import com.garrolor.dt.quality.monitorBackup.JobLoadPixwareConfigHex;
import com.garrolor.dt.quality.monitorBackup.JobLoadRegisters;

public class RestorePixwareCobaltBackupAction
        extends AbstractRestoreMonitorBackupActionForTedori<PixwareCobaltDisplay, PixwareCobaltBackupData, RestorePixwareCobaltBackupSetting> {

	/**
	 * Supplied by the creator of the action and passed only to the config hex job.
	 */
	private final FlashUpgradeController flashUpgradeController;

	public RestorePixwareCobaltBackupAction(Monitor monitor
									, PixwareCobaltBackupData monitorBackupData
									, FlashUpgradeController flashUpgradeController
									, RestorePixwareCobaltBackupSetting backupSetting
									, ResultListener<RestoreMonitorBackupActionResultData> resultListener
									, ProgressListener... progressListeners) throws ResourceException, NullPointerException {
		// The cast runs before the assert, so a monitor of the wrong type throws
		// ClassCastException here.
		super( (PixwareCobaltDisplay) monitor, monitorBackupData, backupSetting, resultListener, progressListeners);
		assert monitor instanceof PixwareCobaltDisplay;

		this.flashUpgradeController = flashUpgradeController;
	}

	public final FlashUpgradeController getFlashUpgradeController() {
		return flashUpgradeController;
	}

	@Override
	protected final void initActionSubJobs() throws ResourceException {


		addSubJob(new JobLoadPixwareConfigHex(getMonitor()
		                       , getMonitorBackupData().getConfigHexData()
		                       , getFlashUpgradeController()
		                       , getProgressSupport().asProgressListener()));

		// Register values come from the setting's backup data, while the config hex comes from
		// getMonitorBackupData(). The null result listener means registers left unrestored are not
		// recorded, unlike the HiRes restore.
		addSubJob(new JobLoadRegisters(getQualitySetting().getBackupData().getRegisterValueMap()
				                 , AbstractCobaltRegisterGroup.getRestoreBackupRegisterExclusionList()
				                 , getMonitor()
				                 , null
				                 , getProgressSupport().asProgressListener()));


		// The reset job is added last, after both load jobs.
		addSubJob(new JobResetPixwareMonitor(getMonitor(), getProgressSupport().asProgressListener()));
	}
}
