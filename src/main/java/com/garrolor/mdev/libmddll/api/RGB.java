/*
 * Three-double color structure embedded in colour, laid out as R, G, B.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"R", "G", "B"})
public class RGB extends Structure {
	public static class ByRefer extends RGB implements Structure.ByReference {
	};

	public static class ByValue extends RGB implements Structure.ByValue {
	}

	public double R;
	public double G;
	public double B;
}
