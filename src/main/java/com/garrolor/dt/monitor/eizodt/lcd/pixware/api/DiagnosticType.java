package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

/**
 * Diagnostic types are used to get ADCs and other diagnostic information from monitors.
 */
public interface DiagnosticType {
	/**
	 * Each type pairs its byte value with the byte width of each value.
	 */
	public byte getByteValue();
	public int getBytesPerValue();
}
