package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;

/**
 * 
 * An interface implemented by a service that wants to provide monitor
 * components version information.
 * 
 * 
 */
public interface VersionProvider {
	Collection<MonitorComponent> getMonitorComponents();

	/**
	 * A failed read for one of the listed components is reported as ResourceException.
	 */
	Version getVersion(MonitorComponent monitorComponent) throws ResourceException;
}
