/*
 * Drives the two lines through offsets 0x3D4 and 0x3D5 of the mapped area: an address is written
 * to 0x3D4, then the levels are read from or written to 0x3D5. Reads use the bus base address,
 * with bit 2 for SCL and bit 3 for SDA. Writes first send a fixed three-write sequence, then
 * read-modify-write at base + 1, using bit 5 for SCL and bit 4 for SDA.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;

public class NvidiaGpio extends AbstractNvidiaI2c {

	private final long baseAddress;

	public NvidiaGpio(long mappedMemoryIo, long baseAddress) {
		super(mappedMemoryIo);
		this.baseAddress = baseAddress;
	}

	@Override
	protected final boolean getScl() throws ResourceException {
		writeMemory(0x3D4, getBaseAddress());
		if ((readMemory(0x3D5) & 0x00000004) == 0x00000004) {
			return true;
		}
		return false;
	}

	@Override
	protected final boolean getSda() throws ResourceException {
		writeMemory(0x3D4, getBaseAddress());
		return (readMemory(0x3D5) & 0x00000008) == 0x00000008;
	}

	@Override
	protected final void setScl(final boolean high) throws ResourceException {
		writeMemory(0x3D4, 0x1F);
		writeMemory(0x3D5, 0x00000057L);
		writeMemory(0x3D4, 0x00000044L);
		writeMemory(0x3D4, getBaseAddress() + 1);
		// Only the upper four bits survive: a read of 0xB7 with high=false becomes 0xB0, then
		// 0x90, and 0x91 is written because bit 0 is always set.
		long data = readMemory(0x3D5) & 0x000000F0L;
		if (high) {
			data = data | (1 << 5);
		} else {
			data = data & ~(1 << 5);
		}
		writeMemory(0x3D4, getBaseAddress() + 1);
		writeMemory(0x3D5, data | 0x00000001L);
	}

	@Override
	protected final void setSda(final boolean high) throws ResourceException {
		writeMemory(0x3D4, 0x1F);
		writeMemory(0x3D5, 0x00000057L);
		writeMemory(0x3D4, 0x00000044L);
		writeMemory(0x3D4, getBaseAddress() + 1);
		long data = readMemory(0x3D5) & 0x000000F0L;
		if (high) {
			data = data | (1 << 4);
		} else {
			data = data & ~(1 << 4);
		}
		writeMemory(0x3D4, getBaseAddress() + 1);
		writeMemory(0x3D5, data | 0x00000001L);
	}

	private long getBaseAddress() {
		return baseAddress;
	}

	private long readMemory(final int index) throws ResourceException {
		return PciFunctions.readMemoryAddrAs8BitPtr(getMappedMemoryIo(), index);
	}

	private void writeMemory(final int index, final long data)
			throws ResourceException {
		PciFunctions.writeMemoryAddrAs8BitPtr(getMappedMemoryIo(), index, data);
	}

}
