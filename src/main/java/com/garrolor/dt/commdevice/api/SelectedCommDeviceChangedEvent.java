/*
 * Event carrying the newly selected comm device. A null device means a selection was cleared.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.Event;

public class SelectedCommDeviceChangedEvent implements Event {
    
	private final CommDevice<?> commDevice;
	
	public SelectedCommDeviceChangedEvent(CommDevice<?> commDevice) {
		this.commDevice = commDevice;
	}
	
	public final CommDevice<?> getCommDevice() {
		return this.commDevice;
	}
	
}
