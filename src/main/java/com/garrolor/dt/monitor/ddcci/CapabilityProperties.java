/*
 * Holds the availability, VCP code and minimum and maximum values found for one capability.
 */
package com.garrolor.dt.monitor.ddcci;

public class CapabilityProperties {
	private final boolean available;
	private final long maxValue;
	private final long minValue;
	private final int vcpCode;

	public CapabilityProperties(boolean available, int vcpCode, long minValue, long maxValue) {
		this.available = available;
		this.vcpCode = vcpCode;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * The array needs at least three entries: code at index 0, minimum at 1 and maximum at 2.
	 */
	public CapabilityProperties(boolean available, long[] data) {
		this.available = available;
		// Narrowed to an unsigned byte, so codes above 0x7F stay positive; for example, 0xFF
		// stays 255.
		vcpCode = (int) (data[0] & 0xFF);
		minValue = data[1];
		maxValue = data[2];
	}

	public boolean isAvailable() {
		return available;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public long getMinValue() {
		return minValue;
	}

	public int getVcpCode() {
		return vcpCode;
	}
}
