package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * This is the interface of a manually mappable monitor.
 * It is based on the interface of all monitors.
 */
public interface ManuallyMappableMonitor extends Monitor {

	/**
	 * Declared to throw ResourceException, so obtaining the access object itself can fail.
	 */
	MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess() throws ResourceException;
}
