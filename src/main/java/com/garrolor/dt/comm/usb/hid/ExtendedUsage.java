/*
 * Identifies a HID usage by its page and id, and serves as a map key, so equality and hash both
 * come from the two stored shorts; objects of a different class are never equal.
 */
package com.garrolor.dt.comm.usb.hid;

import java.io.Serializable;

/**
 * Equality determined by pair of page and id.
 * 
 */
public class ExtendedUsage implements Serializable {
	private static final long serialVersionUID = 1L;
	private final short usagePage;
	private final short usageId;

	/**
	 * Both arguments keep only their low 16 bits, and the getters sign-extend them back, so 0xFF00
	 * reads back as -256.
	 */
	public ExtendedUsage(int usagePage, int usage) {
		this.usagePage = (short) usagePage;
		this.usageId = (short) usage;
	}

	public final int getUsagePage() {
		return usagePage;
	}

	public final int getUsageId() {
		return usageId;
	}

	@Override
	public final int hashCode() {
		return usagePage << 16 | usageId;
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (!getClass().equals(object.getClass()))
			return false;
		final ExtendedUsage other = (ExtendedUsage) object;
		if (other.usagePage != this.usagePage
				|| other.usageId != this.usageId)
			return false;
		return true;
	}
}
