/*
 * JNA structure of three doubles for raw readings; the field-order annotation fixes the native
 * layout, and getMeasuredRawValue fills it.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Structure;

@Structure.FieldOrder({"v0", "v1", "v2"})
public class MDMeasurementData extends Structure {
	public static class ByRefer extends MDMeasurementData implements Structure.ByReference {
	};

	public static class ByValue extends MDMeasurementData implements Structure.ByValue {
	};
	
    public double v0;
    public double v1;
    public double v2;
}
