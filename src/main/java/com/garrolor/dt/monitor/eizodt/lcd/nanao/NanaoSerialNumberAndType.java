/*
 * Immutable pair of strings with value equality over both; equals and hashCode read the fields
 * directly, so both must be non-null when either is called.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * Value of the serial number and type register: the serial number (at most 8 characters) and the
 * monitor type that follows it.
 */
public class NanaoSerialNumberAndType {
	private final String serialNumber;
	private final String type;

	/**
	 * @param serialNumber
	 *            the serial number of the monitor
	 * @param type
	 *            the type of the monitor
	 */
	public NanaoSerialNumberAndType(String serialNumber, String type) {
		this.serialNumber = serialNumber;
		this.type = type;
	}

	/**
	 * @return the serial number of the monitor
	 */
	public final String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the type of the monitor
	 */
	public final String getType() {
		return type;
	}

	@Override
	public final boolean equals(Object obj) {
		// Also false for null, since null is no instance of any class.
		if (!(obj instanceof NanaoSerialNumberAndType)) {
			return false;
		}
		NanaoSerialNumberAndType other = (NanaoSerialNumberAndType) obj;
		return serialNumber.equals(other.serialNumber) && type.equals(other.type);
	}

	@Override
	public final int hashCode() {
		// E.g. serial "1" and type "A" hash to 31 * 49 + 65 = 1584.
		return 31 * serialNumber.hashCode() + type.hashCode();
	}
}
