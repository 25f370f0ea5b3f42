package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.environment.DisplayNumber;

/**
 * Class to Determine whether a monitor is connected
 * on Linux
 * 
 * 
 */
public class ConfirmMonitorConnectionLinux extends ConfirmMonitorConnection {

	@Override
    public boolean isConnectedMonitor(final Vendor vendor, String monitorName,
            String serialNumber, final DisplayNumber displayNumber) {
	    // The check is not supported on Linux and always reports not connected.
	    return false;
    }

}
