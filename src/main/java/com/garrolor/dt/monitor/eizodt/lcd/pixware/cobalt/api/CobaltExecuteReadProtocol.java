/*
 * Reads a register by sending an ExecutableReturnValuePayload built from the register's number and
 * size through the inherited sendCommand, and returns the reply bytes unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

public class CobaltExecuteReadProtocol extends AbstractPixwareProtocol {
	
	public CobaltExecuteReadProtocol(final PixwareMonitor monitor) {
		super(monitor);
	}
	
	
	@Override
	public final void write(final Register<?> register, final byte[] data) {
		
	}
	
	
	@Override
	public final byte[] read(final Register<?> register, final ProgressListener... progressListeners) throws ResourceException {
		// The wait for the reply is bounded by the register's write timeout, not a separate read
		// timeout.
		final byte[] byteArray = super.sendCommand(new ExecutableReturnValuePayload(register.getNumber().intValue(), register.getSize()), register.getWriteTimeout());
		return byteArray;
	}
	
}
