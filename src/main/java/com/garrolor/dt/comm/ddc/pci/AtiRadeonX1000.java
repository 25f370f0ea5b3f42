/*
 * Drives the two lines of a bit-banged bus through memory-mapped registers. SDA sits in the
 * register at baseAddress1 and SCL in the one at baseAddress2, and each line is read back from the
 * word four bytes further on. The setters do a read-modify-write of only their own bit, then read
 * the same address again after writing.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

public class AtiRadeonX1000
		extends AbstractAtiI2c {
	/**
	 * SCL uses bit 0 (value 1) of the second register and SDA uses bit 8 (value 256) of the first,
	 * so the two lines never share a word.
	 */
	private static final long X1000_GPIO_SCL = 1;
	private static final long X1000_GPIO_SDA = 256;

	private final long baseAddress1;
	private final long baseAddress2;

	public AtiRadeonX1000(Long mappedMemoryIo, Long baseAddress1,
			Long baseAddress2) {
		super(mappedMemoryIo);
		Verify.notNull("baseAddress1", baseAddress1);
		this.baseAddress1 = baseAddress1;
		Verify.notNull("baseAddress2", baseAddress2);
		this.baseAddress2 = baseAddress2;
	}

	@Override
	protected final boolean getScl() throws ResourceException {
		long data = readMemory(getBaseAddress2() + 4);
		return (data & X1000_GPIO_SCL) == X1000_GPIO_SCL;
	}

	@Override
	protected final boolean getSda() throws ResourceException {
		long data = readMemory(getBaseAddress1() + 4);
		return (data & X1000_GPIO_SDA) == X1000_GPIO_SDA;
	}

	@Override
	protected final void setScl(final boolean high) throws ResourceException {
		long data = readMemory(getBaseAddress2());
		// clear bit 0
		data = data & ~X1000_GPIO_SCL;
		// The output bit is inverted: requesting high leaves it cleared and requesting low sets
		// it, so setScl(false) on a read of 0x0 writes 0x1.
		if (high) {
			// line high
		} else {
			// line low
			data |= X1000_GPIO_SCL;
		}
		writeMemory(getBaseAddress2(), data);
		readMemory(getBaseAddress2()); // dummy read for enforcing memory write
	}

	@Override
	protected final void setSda(final boolean high) throws ResourceException {
		// Same inverted scheme as setScl but on bit 8 of baseAddress1: a read of 0x0 with
		// high=false writes 0x100, and all other bits keep their read values.
		long data = readMemory(getBaseAddress1()) & ~X1000_GPIO_SDA;
		if (high) {
			// line high
		} else {
			// line low
			data |= X1000_GPIO_SDA;
		}
		writeMemory(getBaseAddress1(), data);
		readMemory(getBaseAddress1()); // dummy read for enforcing memory write
	}

	private final long getBaseAddress1() {
		return baseAddress1;
	}

	private final long getBaseAddress2() {
		return baseAddress2;
	}
}
