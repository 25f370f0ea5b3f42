/*
 * Aggregate written by MDMeasureXYZ: the nested structures are embedded by value in declared
 * order, with an int T between XYZ and CIELAB, and preallocated so JNA can size the whole.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"cmyk", "rgb", "xyz", "T", "cielab"})
public class colour extends Structure {
	public static class ByRefer extends colour implements Structure.ByReference {
	};

	public static class ByValue extends colour implements Structure.ByValue {
	}

	public CMYK cmyk = new CMYK();
	public RGB rgb = new RGB();
	public XYZ xyz = new XYZ();
	public int T;
	public CIELAB cielab = new CIELAB();
}
