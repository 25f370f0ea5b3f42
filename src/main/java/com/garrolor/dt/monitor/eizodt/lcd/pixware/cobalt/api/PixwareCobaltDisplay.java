package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

/**
 * Interface for SW11 displays for the current PixWare protocol.
 *
 */
public interface PixwareCobaltDisplay extends PixwareMonitor {

	/**
	 * Returns a {@link CobaltVideoSourceAdapter} for the current display.
	 *
	 * @return The {@link CobaltVideoSourceAdapter} for the current display.
	 */
	CobaltVideoSourceAdapter getVideoSourceAdapter();

}
