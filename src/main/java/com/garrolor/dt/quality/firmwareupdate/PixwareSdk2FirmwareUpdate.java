/*
 * Saves, restores and backs up an SDK2 monitor's configuration around a firmware update by
 * supplying job queues to the Pixware base class. Each queue is built from one of two paths,
 * chosen by whether the monitor's data manager is supported: a path that saves and loads the data
 * manager's strings, or one that backs up and restores raw registers using the pattern generator.
 * Saved results go into instance fields, which the matching restore job later receives. The
 * support check runs anew in both the save and the restore method. So save and restore share the
 * same storage only while the monitor gives the same answer both times.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateSetting;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManager;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.QualityCallable;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.monitorBackup.CreatePixwareSdk2BackupAction;
import com.garrolor.dt.quality.monitorBackup.JobBackupPixwareSdk2Registers;
import com.garrolor.dt.quality.monitorBackup.JobLoadPixwareSdk2DataManager;
import com.garrolor.dt.quality.monitorBackup.JobRestoreSdk2Registers;
import com.garrolor.dt.quality.monitorBackup.JobSavePixwareSdk2DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.swt.widgets.Shell;

public class PixwareSdk2FirmwareUpdate extends AbstractPixwareFirmwareUpdate<PixwareSdk2Monitor> {

	/**
	 * Filled by the data-manager save listener and read by the data-manager load job; created
	 * lazily so both sides get the same list instance.
	 */
	private List<String> dataManagerStringList;
	/**
	 * Used by the register path only: the backup listener adds to it and the restore job receives
	 * this same instance.
	 */
	private final RegisterValueMap savedRegisterValueMap = new RegisterValueMap();
	/**
	 * Passed only to the register-restore job; it is null when the constructor without a shell is
	 * used.
	 */
	private final Shell shell;

	public PixwareSdk2FirmwareUpdate(
			PixwareSdk2Monitor pixwareSDK2Monitor,
			PatternGenerator patternGenerator,
			FlashUpgradeController flashUpgradeController,
			PixwareFirmwareUpdateSetting setting,
			Shell shell,
			ResultListener<PixwareFirmwareUpdateData> resultListener,
			ProgressListener... externalProgressListeners) throws ResourceException {
		super(pixwareSDK2Monitor, patternGenerator, flashUpgradeController, setting, resultListener,
				externalProgressListeners);
		this.shell = shell;
	}

	public PixwareSdk2FirmwareUpdate(
			PixwareSdk2Monitor pixwareSDK2Monitor,
			PatternGenerator patternGenerator,
			FlashUpgradeController flashUpgradeController,
			PixwareFirmwareUpdateSetting setting,
			ResultListener<PixwareFirmwareUpdateData> resultListener,
			ProgressListener... externalProgressListeners) throws ResourceException {
		super(pixwareSDK2Monitor, patternGenerator, flashUpgradeController, setting, resultListener,
				externalProgressListeners);
		this.shell = null;
	}

	@Override
	protected final Queue<QualityJob<?, ?>> createJobsRestoreMonitorConfiguration() throws ResourceException {
		final Queue<QualityJob<?, ?>> jobList = new ConcurrentLinkedQueue<QualityJob<?, ?>>();
		// A fresh DataManager is built just to answer the support question. With support, restore
		// loads the strings collected during save. Without it, restore writes back the saved
		// register map.
		if (new DataManager(getMonitor()).isDataManagerSupported()) {
			jobList.add(new JobLoadPixwareSdk2DataManager(getMonitor(), getDataManagerStringList(),
					new ArrayList<>(), getProgressSupport().asProgressListener()));
		} else {
			jobList.add(new JobRestoreSdk2Registers(getMonitor(), getPatternGenerator(), savedRegisterValueMap, shell,
					getProgressSupport().asProgressListener()));
		}
		return jobList;
	}

	@Override
	protected final Queue<QualityJob<?, ?>> createJobsSaveMonitorConfiguration() throws ResourceException {
		final Queue<QualityJob<?, ?>> jobList = new ConcurrentLinkedQueue<QualityJob<?, ?>>();
		// Same decision as in restore, so a monitor that answers the same way both times has its
		// data saved into the storage that the restore path later reads.
		if (new DataManager(getMonitor()).isDataManagerSupported()) {
			jobList.add(new JobSavePixwareSdk2DataManager(getMonitor(), new ResultListener<List<String>>() {
				@Override
				public void applyResult(List<String> result) throws Exception {
					// addAll appends, so calling save twice without restoring leaves both result
					// sets in the list, one after the other.
					getDataManagerStringList().addAll(result);
				}
			}, getProgressSupport().asProgressListener()));
		} else {
			jobList.add(new JobBackupPixwareSdk2Registers(getMonitor(), getPatternGenerator(),
					new ResultListener<RegisterValueMap>() {
						@Override
						public void applyResult(RegisterValueMap resultValueMap) throws Exception {
							savedRegisterValueMap.putAll(resultValueMap);
						}
					}, getProgressSupport().asProgressListener()));
		}
		return jobList;
	}

	@Override
	protected final QualityCallable<?> createJobToCreateMonitorBackup() throws ResourceException {
		return new CreatePixwareSdk2BackupAction(getMonitor(), new CreateMonitorBackupSetting(getMonitor()
				.getDeviceId()),
				new ResultListener<PixwareSdk2BackupData>() {
					@Override
					public void applyResult(PixwareSdk2BackupData result) throws Exception {
						// The finished backup, made with a setting keyed by the monitor's device
						// id, goes straight to the database writer.
						writeMonitorBackupToDatabase(result);
					}
				},
				getProgressSupport().asProgressListener());
	}

	private List<String> getDataManagerStringList() {
		if (dataManagerStringList == null) {
			dataManagerStringList = new ArrayList<String>();
		}
		return dataManagerStringList;
	}
}
