/*
 * Concrete restore setting that ties the generic backup data to a single data class and keys its
 * instances under this class.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareSdk2BackupData;

/**
 * Defines parameters of a backup-restore-action.
 */
public class RestorePixwareSdk2BackupSetting extends RestoreMonitorBackupSetting<PixwareSdk2BackupData> {
	
	private static final long serialVersionUID = 1L;

	public RestorePixwareSdk2BackupSetting(String monitorDeviceId) {
		// QualitySetting.newInstance calls this public String constructor.
		super(monitorDeviceId);
	}

	/** @internal */
	@Deprecated
	protected RestorePixwareSdk2BackupSetting() {
		this(null);
	}
}
