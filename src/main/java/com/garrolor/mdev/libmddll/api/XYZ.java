/*
 * Five doubles, upper-case X, Y, Z followed by lower-case x and y, in the order the annotation
 * fixes; this structure is embedded in colour.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"X", "Y", "Z", "x", "y"})
public class XYZ extends Structure {
	public static class ByRefer extends XYZ implements Structure.ByReference {};
	public static class ByValue extends XYZ implements Structure.ByValue {};
	
	public double X;
	public double Y;
	public double Z;
	public double x;
	public double y;
}
