/*
 * Concrete restore setting that binds the backup data type to its own data class; its instances
 * are keyed under this class.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.monitorBackup.NanaoBackupData;

/**
 * Defines parameters of a backup-restore-action.
 */
public class RestoreNanaoBackupSetting extends RestoreMonitorBackupSetting<NanaoBackupData> {
	
	private static final long serialVersionUID = 1L;

	public RestoreNanaoBackupSetting(String monitorDeviceId) {
		// Must stay public so QualitySetting.newInstance can find it.
		super(monitorDeviceId);
	}

	/** @internal */
	@Deprecated
		protected RestoreNanaoBackupSetting() {
		this(null);
	}
}
