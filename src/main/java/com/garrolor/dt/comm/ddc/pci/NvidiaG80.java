/*
 * Drives the two lines through one mapped register word, with SCL on bit 0 and SDA on bit 1, both
 * read straight from the hardware. Writes come from a software copy of both bits rather than a
 * register read, so setting one line rewrites the other with its last requested level. Bit 2 is
 * always added to the written value.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;

public class NvidiaG80 extends AbstractNvidiaI2c {

	private final int offset;
	/**
	 * Shadow of the two line bits, started from the constructor flag (0x3, both high, when built
	 * by the board setup).
	 */
	private long state;

	public NvidiaG80(long mappedMemory, long baseAddress, long flag) {
		super(mappedMemory);
		this.state = flag;
		// The memory helpers are given an index of base / 4, so base 0xE138 gives 0x384E.
		this.offset = (int) (baseAddress / 4);
	}

	@Override
	protected final boolean getScl() throws ResourceException {
		return (readMemory(getOffset()) & 0x00000001L) == 0x00000001L;
	}

	@Override
	protected final boolean getSda() throws ResourceException {
		return (readMemory(getOffset()) & 0x00000002L) == 0x00000002L;
	}

	@Override
	protected final void setScl(final boolean high) throws ResourceException {
		long value = getState();
		// modify bit 0
		value = value & ~0x00000001L;
		if (high) {
			value |= 0x00000001L;
		}
		// Example: with state 0x3, setScl(false) stores 0x2 and writes 0x6.
		setState(value);
		// set the supplied state for bit 0
		value = value | 0x00000004; // enable output
		writeMemory(getOffset(), value);
	}

	@Override
	protected final void setSda(final boolean high) throws ResourceException {
		long value = getState();
		// modify bit 1
		value = value & ~0x00000002L;
		if (high) {
			value |= 0x00000002L;
		}
		setState(value);
		// set the supplied state for bit 1
		value = value | 0x00000004; // enable output
		writeMemory(getOffset(), value);
	}

	private int getOffset() {
		return offset;
	}

	private long getState() {
		return state;
	}

	private long readMemory(final int index) throws ResourceException {
		return PciFunctions.readMemoryContentOfAddrAndOffestAs8BitPtr(
				getMappedMemoryIo(), index);
	}

	private void setState(final long state) {
		this.state = state;
	}

	private void writeMemory(final int index, final long data)
			throws ResourceException {
		PciFunctions.writeMemoryContentOfAddrAndOffestAs8BitPtr(
				getMappedMemoryIo(), index, data);
	}

}
