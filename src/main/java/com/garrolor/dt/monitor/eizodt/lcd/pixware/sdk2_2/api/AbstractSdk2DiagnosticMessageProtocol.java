/*
 * Binds the generic diagnostic message protocol to SDK2 by supplying the SDK2 read and write
 * payload types. It also fixes the buffer sizes: 128 bytes for receiving and 119 for sending.
 * Subclasses choose only the monitor and the read and write action types. The second constructor
 * also takes an I2C device id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractDiagnosticMessageProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.DiagnosticType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

public abstract class AbstractSdk2DiagnosticMessageProtocol extends AbstractDiagnosticMessageProtocol {

	private static final int RECEIVE_BUFFER_SIZE = 128;
	private static final int SEND_BUFFER_SIZE = 119;

	protected AbstractSdk2DiagnosticMessageProtocol(PixwareMonitor monitor, DiagnosticType readActionType,
			DiagnosticType writeActionType) {
		super(monitor, readActionType, writeActionType, Sdk2PayloadType.DIAG_READ, Sdk2PayloadType.DIAG_WRITE,
				RECEIVE_BUFFER_SIZE, SEND_BUFFER_SIZE);
	}

	protected AbstractSdk2DiagnosticMessageProtocol(PixwareMonitor monitor, DiagnosticType readActionType,
			DiagnosticType writeActionType, Byte[] i2cDeviceId) {
		super(monitor, readActionType, writeActionType, Sdk2PayloadType.DIAG_READ, Sdk2PayloadType.DIAG_WRITE, RECEIVE_BUFFER_SIZE, SEND_BUFFER_SIZE, i2cDeviceId);
	}

}
