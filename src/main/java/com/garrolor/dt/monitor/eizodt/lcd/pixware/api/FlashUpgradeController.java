/*
 * Lets the flashing code poll for cancellation, allow or block it, and request a manual reset.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

public interface FlashUpgradeController {
	void setCancelAllowed(final boolean _allowed);

	boolean isCancelled();

	void setMessage(final String _message);

	void onManualResetRequired();
}
