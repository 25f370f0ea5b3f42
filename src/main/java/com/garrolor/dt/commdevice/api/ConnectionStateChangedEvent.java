/*
 * Event reporting whether a comm device's connection is working. It pairs the device with an ok
 * flag.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.Event;
import com.garrolor.dt.commons.verifier.Verify;

public class ConnectionStateChangedEvent implements Event {

	private final CommDevice<?> commDevice;	
	private final boolean connectionOk;

	public ConnectionStateChangedEvent(CommDevice<?> commDevice, boolean connectionOk) {
		// Rejecting null here means getCommDevice never returns null.
		Verify.notNull("commDevice", commDevice);
		this.commDevice = commDevice;		
		this.connectionOk = connectionOk;
	}

	public final CommDevice<?> getCommDevice() {
		return this.commDevice;
	}	
	
	public final boolean isConnectionOk() {
		return this.connectionOk;
	}
}
