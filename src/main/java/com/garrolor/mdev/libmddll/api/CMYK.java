package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

/**
 * Field order and types must match the native struct layout.
 */
@Structure.FieldOrder({"C", "M", "Y", "K"})
public class CMYK extends Structure {
	public double C;
	public double M;
	public double Y;
	public double K;

	/**
	 * ByRefer passes a pointer to the struct, while ByValue copies the whole struct.
	 */
	public static class ByRefer extends CMYK implements Structure.ByReference {}
	// This class can be treated as a function argument with "ByValue" suffix.
	public static class ByValue extends CMYK implements Structure.ByValue {}
}
