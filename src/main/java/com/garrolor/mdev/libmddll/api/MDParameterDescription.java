/*
 * Out-structure for MDGetParameterDescription, made of an embedded date, a reference sensor id and
 * a fixed-size serial buffer.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"date", "refSensorID", "refSensorSerial"})
public class MDParameterDescription  extends Structure {
	public static class ByRefer extends MDParameterDescription implements Structure.ByReference {
	};
	public static class ByValue extends MDParameterDescription implements Structure.ByValue {
	};

	public MDParameterDate date = new MDParameterDate();
	public int refSensorID;										// use PROBEID
	// JNA lays out the structure from this array's length, so resizing or replacing the array
	// changes the native layout.
	public byte[] refSensorSerial = new byte[33];								// 32byte + "\0"
}
