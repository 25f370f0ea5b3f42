/*
 * Connects the Cobalt host I/O write test to the generic diagnostic message protocol, passing that
 * diagnostic type, the diagnostic write payload type and fixed 256-byte send and receive buffers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractDiagnosticMessageProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

/**
 * Implementation of the hostIo diagnostic message for Cobalt.
 *
 */
public class CobaltDiagnosticMessageProtocolHostIo extends AbstractDiagnosticMessageProtocol {
	
	private static final int SEND_BUFFER_SIZE = 256;
	private static final int RECEIVE_BUFFER_SIZE = 256;
	
	public CobaltDiagnosticMessageProtocolHostIo(final PixwareMonitor monitor) {
		super(monitor, null, CobaltDiagnosticType.HOSTIO_WRITE_TEST, null, CobaltPayloadType.DIAG_WRITE, SEND_BUFFER_SIZE, RECEIVE_BUFFER_SIZE);
	}
	
}
