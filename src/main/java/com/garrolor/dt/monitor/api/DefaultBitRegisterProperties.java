/*
 * Holds the bit descriptors and the bit-order flag for a bit register, on top of the
 * number-register properties. An unset bit order counts as reversed, and the descriptor list is
 * fixed-size because it comes from Arrays.asList.
 */
package com.garrolor.dt.monitor.api;

import java.util.Arrays;
import java.util.List;

public class DefaultBitRegisterProperties extends DefaultNumberRegisterProperties implements
		BitInfoRegisterProperties<CommProtocol> {

	private final List<BitInfo> bitInfos;
	/**
	 * Stays null when the public six-argument constructor is used, and isBitOrderReversed reads
	 * null as true.
	 */
	private Boolean bitOrderReversed;


	public DefaultBitRegisterProperties(int offset, CommProtocol commProtocol, int size, boolean cacheable,
			boolean writeable, BitInfo[] bitInfos) {
		super(offset, commProtocol, size, cacheable, writeable);
		this.bitInfos = Arrays.asList(bitInfos);

	}

	public DefaultBitRegisterProperties(int offset, CommProtocol commProtocol, int size, boolean cacheable,
			boolean writeable, List<BitInfo> bitInfos, boolean bitOrderReversed, boolean isBigEndian) {
		// The list is turned into an array only to reach the shared constructor. Big-endian is set
		// afterwards because no superclass constructor takes it.
		this(offset, commProtocol, size, cacheable, writeable, bitInfos.toArray(new BitInfo[bitInfos.size()]), bitOrderReversed);
		setBigEndian(isBigEndian);
	}

	DefaultBitRegisterProperties(int offset, CommProtocol commProtocol, int size, boolean cacheable,
			boolean writeable, BitInfo[] bitInfos, boolean bitOrderReversed) {
		super(offset, commProtocol, size, cacheable, writeable);
		this.bitInfos = Arrays.asList(bitInfos);
		this.bitOrderReversed = bitOrderReversed;
	}

	@Override
	public final List<BitInfo> getBitInfos() {
		return bitInfos;
	}

	@Override
	public final boolean isBitOrderReversed() {
		// The first call on an instance with no given order stores true, so later calls return
		// that stored value.
		if (bitOrderReversed == null) {
			bitOrderReversed = true;
		}

		return bitOrderReversed;
	}

}
