/*
 * Restores a Pixware SDK2 monitor from a backup by queuing sub-jobs on the base action. The config
 * hex image is loaded first through the flash upgrade controller. Then either the DataManager
 * strings or the raw register values are restored, depending on what the monitor reports it
 * supports. Last comes one LUT measurement job per LUT identifier, each recording that LUT's
 * backlight sensor value into a shared map. All sub-jobs report through the same progress listener
 * from getProgressSupport().
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.RestoreMonitorBackupActionResultData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.RestorePixwareSdk2BackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;
import com.garrolor.dt.quality.extraction.JobMeasureLutSpecificData;
import com.garrolor.dt.quality.extraction.LutSpecificData;
import com.garrolor.dt.quality.monitorBackup.JobLoadPixwareConfigHex;
import com.garrolor.dt.quality.monitorBackup.JobLoadPixwareSdk2DataManager;
import com.garrolor.dt.quality.monitorBackup.JobRestoreSdk2Registers;

import java.util.HashMap;
import java.util.Map;

public class RestorePixwareSdk2BackupAction
	extends AbstractRestoreMonitorBackupActionForTedori<PixwareSdk2Monitor, PixwareSdk2BackupData, RestorePixwareSdk2BackupSetting> {

	private final FlashUpgradeController flashUpgradeController;

	/**
	 * Keyed by the int value of each LUT number and filled only when a measurement job delivers
	 * its result; a repeated LUT number overwrites the earlier entry.
	 */
	private Map<Integer, Long> backlightSensorValueMap = new HashMap<Integer, Long>();

	public RestorePixwareSdk2BackupAction( Monitor monitor,
											PixwareSdk2BackupData monitorBackupData,
											FlashUpgradeController flashUpgradeController,
											RestorePixwareSdk2BackupSetting backupSetting,
											ResultListener<RestoreMonitorBackupActionResultData> resultListener,
											ProgressListener... progressListeners) throws ResourceException, NullPointerException {
		// The cast runs before the assert, so a monitor that is not a PixwareSdk2Monitor fails
		// here with ClassCastException whether or not assertions are enabled.
		super(
			(PixwareSdk2Monitor) monitor,
			monitorBackupData,
			backupSetting,
			resultListener,
			progressListeners);

		assert(monitor instanceof PixwareSdk2Monitor);

		this.flashUpgradeController = flashUpgradeController;
	}


	public final FlashUpgradeController getFlashUpgradeController() {
		return flashUpgradeController;
	}


	/**
	 * Sub-jobs are added in a fixed order: config hex, then DataManager or register restore, then
	 * one measurement job per LUT.
	 */
	@Override
	protected final void initActionSubJobs() throws ResourceException {

		// Load the Pixware config hex data
		addSubJob(
				new JobLoadPixwareConfigHex(
						getMonitor(),
						getMonitorBackupData().getConfigHexData(),
						getFlashUpgradeController(),
						getProgressSupport().asProgressListener() ) );

		// If the monitor supports DataManager, then let us restore this. If not then let's restore sdk2 registers
		if ( new DataManager ( getMonitor() ).isDataManagerSupported() ) {

			// The exclusion list from the restore setting is passed along, so the listed
			// DataManager entries are left as they are on the monitor.
			addSubJob(
				new JobLoadPixwareSdk2DataManager (
						getMonitor(),
						getMonitorBackupData().getDataManagerStringList(),
						getQualitySetting().getRestoreExclusionList(),
						getProgressSupport().asProgressListener()
					));
		} else {
			// This fallback reads the register map from the quality setting's backup data, not
			// from getMonitorBackupData() as the other two jobs do.
			addSubJob(
                new JobRestoreSdk2Registers(
                        getMonitor(),
                        getPatternGenerator(),
                        getQualitySetting().getBackupData().getRegisterValueMap(),
                        getProgressSupport().asProgressListener() ) );
		}

		// Measure LUT-specific data and keep the backlight sensor value of each LUT
		for(  LutIdentifier lutIdentifier : getMonitor()
				.getLutIdentifiers()) {

			// Each LUT gets its own LutQualityData, captured by its listener, so results from
			// different LUTs never write into the same object.
			final LutQualityData lutCalibrationData = new LutQualityData( lutIdentifier.getLutNumber() );

			addSubJob(
					new JobMeasureLutSpecificData(
							getMonitor(),
							getMonitor().getPatternGenerator(),
							new ResultListener<LutSpecificData>(){

								@Override
								public void applyResult(LutSpecificData result) throws Exception {
									// The result is first applied into lutCalibrationData, and
									// only then is its backlight sensor value read and stored
									// under this LUT's number.
									result.apply( lutCalibrationData );
									backlightSensorValueMap.put(lutIdentifier.getLutNumber().getValue(), lutCalibrationData.getBacklightSensorValue());
								}
						}, getProgressSupport().asProgressListener()) );
		}
	}
}
