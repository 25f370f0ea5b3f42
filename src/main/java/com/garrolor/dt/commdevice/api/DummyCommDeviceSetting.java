package com.garrolor.dt.commdevice.api;

/**
 * This interface can be implemented by a {@link CommDeviceSetting} in case it needs to be replaced/overridden by
 * a specific CommDevice class.
 *
 */
public interface DummyCommDeviceSetting {
	
}
