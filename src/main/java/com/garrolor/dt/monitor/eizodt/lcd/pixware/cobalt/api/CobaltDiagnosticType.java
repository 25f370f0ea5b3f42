/*
 * Defines the one Cobalt diagnostic type, with the byte code sent for the host I/O write test and
 * the number of bytes each value takes, one here.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.DiagnosticType;

/**
 * Used by CobaltDiagnosticMessageProtocolHostIo
 */
public enum CobaltDiagnosticType implements DiagnosticType {
	
	HOSTIO_WRITE_TEST((byte) 0x50, 1);
	
	private final byte byteValue;
	private final int bytesPerValue;
	
	CobaltDiagnosticType(final byte byteValue, final int bytesPerValue) {
		this.byteValue = byteValue;
		this.bytesPerValue = bytesPerValue;
	}
	
	
	@Override
	public int getBytesPerValue() {
		return bytesPerValue;
	}
	
	
	@Override
	public byte getByteValue() {
		return byteValue;
	}
}
