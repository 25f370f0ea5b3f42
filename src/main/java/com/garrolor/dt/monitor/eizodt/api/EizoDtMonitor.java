/*
 * Declares the operations these monitors add on top of bus monitors and manually mappable
 * monitors: reading the GCT format, getting LUT access and resetting working hours.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BusMonitor;
import com.garrolor.dt.monitor.api.ManuallyMappableMonitor;

public interface EizoDtMonitor extends BusMonitor, ManuallyMappableMonitor {

	GctFormat getGctFormat() throws ResourceException;

	LutAccess getLutAccess() throws ResourceException;

	void resetWorkingHours() throws ResourceException;

}
