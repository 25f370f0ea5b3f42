/*
 * Concrete restore setting that fixes the backup data type, so the inherited backup data accessors
 * take only its own data class.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;

/**
 * Defines parameters of a backup-restore-action.
 */
public class RestorePixwareCobaltBackupSetting extends RestoreMonitorBackupSetting<PixwareCobaltBackupData> {
	
	private static final long serialVersionUID = 1L;

	public RestorePixwareCobaltBackupSetting(String monitorDeviceId) {
		// Public so that the reflective lookup in QualitySetting.newInstance finds it.
		super(monitorDeviceId);
	}

	/** @internal */
	@Deprecated
	protected RestorePixwareCobaltBackupSetting() {
		this(null);
	}
}
