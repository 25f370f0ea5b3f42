/*
 * Adds a value range and an endianness flag to the register properties. When no range is given,
 * the range is derived from the byte size.
 */
package com.garrolor.dt.monitor.api;

public class DefaultNumberRegisterProperties extends DefaultRegisterProperties<CommProtocol> implements NumberRegisterProperties<CommProtocol> {

	private final Long maxValue;
	private final Long minValue;
	/**
	 * False unless setBigEndian is called, because no constructor here takes it.
	 */
	private boolean bigEndian;

	public DefaultNumberRegisterProperties(int offset, CommProtocol commProtocol, int size, boolean cacheable, boolean writeable) {
		// The default range is 0 to 2^(8*size)-1, so size 2 gives 65535. For size 8 the double
		// value 2^64 narrows to Long.MAX_VALUE.
		this(offset, commProtocol, 0L, (long) Math.pow(2., 8. * size) - 1, size, cacheable, writeable);
	}

	public DefaultNumberRegisterProperties(int offset, CommProtocol commProtocol, Long minValue, Long maxValue, int size, boolean cacheable,
			boolean writeable) {
		// A null write timeout means none is given.
		this(offset, commProtocol, minValue, maxValue, size, cacheable, writeable, null);
	}
	
	public DefaultNumberRegisterProperties(int offset, CommProtocol commProtocol, Long minValue, Long maxValue, int size, boolean cacheable,
			boolean writeable, Integer writeTimeout) {
		super(offset, commProtocol, size, cacheable, writeable, writeTimeout);
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	@Override
	public final Long getMaxValue() {
		return maxValue;
	}

	@Override
	public final Long getMinValue() {
		return minValue;
	}

	@Override
	public final boolean isBigEndian() {
		return bigEndian;
	}

	public final void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}
}
