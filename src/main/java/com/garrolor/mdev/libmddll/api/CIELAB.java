package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

/**
 * Field order and types must match the native struct layout.
 */
@Structure.FieldOrder({"L", "a", "b", "C", "h"})
public class CIELAB extends Structure {
	public double L;
	public double a;
	public double b;
	public double C;
	public double h;

	/**
	 * ByRefer passes a pointer to the struct, while ByValue copies the whole struct.
	 */
	public static class ByRefer extends CIELAB implements Structure.ByReference {}
	// This class can be treated as a function argument with "ByValue" suffix.
	public static class ByValue extends CIELAB implements Structure.ByValue {}
}
