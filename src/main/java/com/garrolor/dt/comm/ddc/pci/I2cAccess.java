/*
 * Declares a bus driver: a transfer to a byte bus address with write and read buffers, a reset,
 * EDID reading up to a maximum size, and a line test.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.resourceman.ResourceException;

import javax.persistence.Embeddable;

@Embeddable
public interface I2cAccess {
	public void readWrite(byte i2cBusAddress, byte[] writeBuffer,
			byte[] readBuffer, int numberOfBytes) throws ResourceException;

	public void reset() throws ResourceException;

	public EDIData readEdid(int maxEdidSize) throws ResourceException;

	public void testLines();

}
