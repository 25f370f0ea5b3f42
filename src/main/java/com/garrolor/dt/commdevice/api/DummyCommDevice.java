package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * This interface can be implemented by a CommDevice in case it needs to be replaced by another device 
 *
 */
public interface DummyCommDevice {
	
	/**
	 * Tells whether this device can stand in for devices of the given base class.
	 */
	public boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceBaseClass);
	
	public CommDeviceSetting detect() throws ResourceException;

}
