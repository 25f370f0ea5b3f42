/*
 * Date fields for the native parameter description: a short year and single bytes for month, day,
 * hour and minute, in the order the annotation fixes.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"year", "month", "day", "hour", "minute"})
public class MDParameterDate extends Structure {
	public static class ByRefer extends MDParameterDate implements Structure.ByReference {
	};
	public static class ByValue extends MDParameterDate implements Structure.ByValue {
	};

	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;

}
