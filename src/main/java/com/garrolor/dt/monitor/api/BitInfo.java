package com.garrolor.dt.monitor.api;

import java.io.Serializable;

/**
 * Stores additional information about bits in a register, namely the bitNumber and an enumeration.
 */
public class BitInfo implements Serializable, Comparable<BitInfo> {
	private static final long serialVersionUID = 1L;
	/** The bitNumber. */
	private Integer bitMask;
	/** The enumeration describing the bit. */
	private final String description;

	/**
	 * Creates a BitInfo for a bitNumber and an enumeration describing the bit.
	 *
	 * @param bitMask
	 *            the bit number
	 * @param description
	 *            the enumeration describing the bit
	 */
	public BitInfo(final Integer bitMask, final Enum<?> description) {
		this.bitMask = bitMask;
		// Only the enum constant's name is kept, so the description is plain text from here on. A
		// null enum throws NullPointerException.
		this.description = description.name();
	}

	/**
	 * Creates a BitInfo for a bitNumber and a description .
	 *
	 * @param bitMask
	 *            the bit number
	 * @param description
	 *            the description for the bit
	 */
	public BitInfo(final Integer bitMask, final String description) {
		this.bitMask = bitMask;
		this.description = description;
	}

	/**
	 * Orders by bit mask, ascending. A null mask throws NullPointerException on unboxing. equals
	 * is not overridden, so sorted sets and maps treat two BitInfos with the same mask as one
	 * entry.
	 */
	@Override
	public final int compareTo(final BitInfo other) { return getBitMask() - other.getBitMask(); }

	/**
	 * Returns the bitNumber.
	 *
	 * @return the bitNumber.
	 */
	public final Integer getBitMask() { return bitMask; }

	/**
	 * Gets the enumeration describing the bit.
	 *
	 * @return the enumeration describing the bit.
	 */
	public final String getDescription() { return description; }

	/**
	 * Sets the bitNumber.
	 *
	 * @param bitMask
	 *            the new bitNumber.
	 */
	public final void setBitMask(final Integer bitMask) { this.bitMask = bitMask; }

	@Override
	public String toString() {
		return String.format("BitInfo[bitNumber=%s, description=%s]", bitMask, description);
	}

}
