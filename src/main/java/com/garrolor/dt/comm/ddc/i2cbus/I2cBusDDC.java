/*
 * Carries DDC reads and writes over an I2C bus taken from its I2cBusDDCSetting, which also
 * supplies the lease handler and hands the bus to callers. Each transfer is one writeRead call on
 * that bus, and an IOException comes back as a ResourceException. Opening and closing do no work,
 * because the bus belongs to the setting.
 */
package com.garrolor.dt.comm.ddc.i2cbus;

import com.garrolor.dt.comm.api.I2cBusSupplier;
import com.garrolor.dt.comm.ddc.api.AbstractDDC;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.resourceman.Resource;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;

public class I2cBusDDC extends AbstractDDC implements I2cBusSupplier {

	public I2cBusDDC(final I2cBusDDCSetting setting) {
		super(setting);
	}
	@Override
	public final Resource.LeaseHandler getLeaseHandler() {
		return ((I2cBusDDCSetting) getCommSetting()).getLeaseHandler();
	}
	@Override
	protected final void ddcRead(final byte i2cBusAddress, final byte readCommand, final byte[] data,
			final int length) throws ResourceException {
		final I2cBus i2cBus = ((I2cBusDDCSetting) getCommSetting()).getI2cBus();
		try {
			final byte[] readCommandBuffer = new byte[1];
			readCommandBuffer[0] = readCommand;
			// The one-byte command is the write part and length bytes come back into data as the
			// read part, so data must hold at least length bytes.
			i2cBus.writeRead(i2cBusAddress, data, length, readCommandBuffer, 0, 1);
		} catch (final IOException e) {
			throw new ResourceException(e);
		}
	}
	@Override
	protected void ddcciRead(final byte i2cBusAddress, final byte command, final byte[] writeData, final byte[] replyData,
			final int length) throws ResourceException {
		ddcWrite(i2cBusAddress, command, writeData);
		// A 50 ms pause separates the request from the read of the reply.
		ThreadHelper.uninterruptableSleep(50);
		// the reply is read from the read address (write address + 1)
		ddcRead((byte) (i2cBusAddress + 1), (byte) 0x00, replyData, length);
	}
	@Override
	protected final void ddcWrite(final byte i2cBusAddress, final byte writeCommand, final byte[] data)
			throws ResourceException {
		final I2cBus i2cBus = ((I2cBusDDCSetting) getCommSetting()).getI2cBus();
		try {
			// The command byte leads the payload: three data bytes give a four-byte buffer, and
			// empty data sends the command byte alone.
			final byte[] buffer = new byte[data.length + 1];
			buffer[0] = writeCommand;
			System.arraycopy(data, 0, buffer, 1, data.length);

			// A null read buffer with length 0 makes this call a pure write.
			i2cBus.writeRead(i2cBusAddress, null, 0, buffer, 0, buffer.length);
		} catch (final IOException e) {
			throw new ResourceException(e);
		}
	}
	@Override
	protected final void doClose() throws ResourceException {
		// nothing to do
	}
	@Override
	protected final void doOpen() throws ResourceException {
		// nothing to do
	}
	@Override
	public final I2cBus getI2cBus() {
		return ((I2cBusDDCSetting) getCommSetting()).getI2cBus();
	}
}
