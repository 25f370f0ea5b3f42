/*
 * Drives the two lines through one register word at index baseAddress / 4, so 0x870 gives 0x21C.
 * Line levels are read from bit 18 (SCL) and bit 19 (SDA). Output levels go to bit 5 (SCL) and bit
 * 4 (SDA) of a value fetched by a separate native read, with bit 0 always set before the word is
 * written back.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;

public class NvidiaNvs210 extends AbstractNvidiaI2c {
	private static final long NVS210_GETSCL = 0x00040000;
	private static final long NVS210_GETSDA = 0x00080000;

	private static final long NVS210_SETSCL = 0x00000020;
	private static final long NVS210_SETSDA = 0x00000010;

	private final int index;

	public NvidiaNvs210(final long mappedMemoryIo, final long baseAddress) {
		super(mappedMemoryIo);
		this.index = (int) baseAddress / 4;
	}

	@Override
	protected final boolean getScl() throws ResourceException {
		long value = readMemory();
		value = value & NVS210_GETSCL;
		return value != 0;
	}

	@Override
	protected final boolean getSda() throws ResourceException {
		long value = readMemory();
		value = value & NVS210_GETSDA;
		return value != 0;
	}

	@Override
	protected final void setScl(final boolean high) throws ResourceException {
		long value = readCurrentStateFromMemory();
		if (high) {
			value = value | NVS210_SETSCL | 0x00000001;
		} else {
			// & binds tighter than |, so the bit is cleared and then bit 0 is set: 0x30 becomes
			// 0x11.
			value = value & ~NVS210_SETSCL | 0x00000001;
		}
		writeMemory(value);
	}

	@Override
	protected final void setSda(final boolean high) throws ResourceException {
		long value = readCurrentStateFromMemory();
		if (high) {
			value = value | NVS210_SETSDA | 0x00000001;
		} else {
			value = value & ~NVS210_SETSDA | 0x00000001;
		}
		writeMemory(value);
	}

	private int getIndex() {
		return index;
	}

	/**
	 * Supplies the base value for read-modify-write; readMemory, which uses another helper, only
	 * samples the line levels.
	 */
	private long readCurrentStateFromMemory() throws ResourceException {
		return PciFunctions.readMemoryNvidiaNVS210CurrentStateForWrite(
				getMappedMemoryIo(), getIndex());
	}

	private long readMemory() throws ResourceException {
		return PciFunctions.readMemoryContentOfAddrAndOffestAs8BitPtr(
				getMappedMemoryIo(), getIndex());
	}

	private void writeMemory(final long data) throws ResourceException {
		PciFunctions.writeMemoryContentOfAddrAndOffestAs8BitPtr(
				getMappedMemoryIo(), getIndex(), data);
	}

}
