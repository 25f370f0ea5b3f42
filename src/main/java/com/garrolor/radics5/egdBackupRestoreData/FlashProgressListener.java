/*
 * Combines the percentage tracking inherited from MonitorAccessProgressListener with the flash
 * upgrade callbacks; isCancelled reports a field that starts false, and the reset,
 * cancel-permission and message callbacks do nothing.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;

public class FlashProgressListener extends MonitorAccessProgressListener implements FlashUpgradeController {

	private boolean cancelled = false;

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onManualResetRequired() {}

	@Override
	public void setCancelAllowed(boolean allowed) {}

	@Override
	public void setMessage(String message) {}
}
