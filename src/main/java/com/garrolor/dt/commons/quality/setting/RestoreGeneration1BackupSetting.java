/*
 * Concrete restore setting that binds the generic backup data type to one class, which types
 * getBackupData and setBackupData.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;

/**
 * Defines parameters of a backup-restore-action.
 */
public class RestoreGeneration1BackupSetting extends RestoreMonitorBackupSetting<EizoDtLcdBackupData> {
	
	private static final long serialVersionUID = 1L;

	public RestoreGeneration1BackupSetting(String monitorDeviceId) {
		// The public String constructor is the one QualitySetting.newInstance looks up.
		super(monitorDeviceId);
	}

	/** @internal */
	@Deprecated
	protected RestoreGeneration1BackupSetting() {
		this(null);
	}
}
