/*
 * Immutable record tying a bus's two base addresses to its line driver and the mapped memory
 * handle; the board setup fills it, with the second address 0 for the boards shown.
 */
package com.garrolor.dt.comm.ddc.pci;

public class I2cBus {
	private final long baseAddress1;
	private final long baseAddress2;
	private final I2cAccess i2cAccess;
	private final long mappedMemoryIo;

	public I2cBus(long baseAddress1, long baseAddress2, I2cAccess i2cAccess,
			long mappedMemoryIo) {
		this.baseAddress1 = baseAddress1;
		this.baseAddress2 = baseAddress2;
		this.i2cAccess = i2cAccess;
		this.mappedMemoryIo = mappedMemoryIo;
	}

	public final long getBaseAddress1() {
		return baseAddress1;
	}

	public final long getBaseAddress2() {
		return baseAddress2;
	}

	public final I2cAccess getI2cAccess() {
		return i2cAccess;
	}

	public final long getMappedMemoryIo() {
		return mappedMemoryIo;
	}

}
