package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.environment.DisplayNumber;

/**
 * Class to Determine whether a monitor is connected
 * on Mac OS X
 * 
 * 
 */
public class ConfirmMonitorConnectionMacOSX extends ConfirmMonitorConnection {

	@Override
    public boolean isConnectedMonitor(final Vendor vendor, String monitorName,
            String serialNumber, final DisplayNumber displayNumber) {
	    // The check is not supported on Mac OS X and always reports not connected.
	    return false;
    }

}
