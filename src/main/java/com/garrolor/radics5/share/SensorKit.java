/*
 * Translates between integer device ids and MeasurementDeviceType values through one static table
 * filled at class load. Id lookups return UNKNOWN for ids missing from the table; type lookups
 * search the table in reverse and otherwise use the type's own getId value.
 */
package com.garrolor.radics5.share;

import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorKit {
	
	/**
	 * Filled only by the static block below and read by both conversions; nothing here changes it
	 * afterwards.
	 */
	private static Map<Integer,MeasurementDeviceType> idMap = new HashMap<>();
	
	static {
		idMap.put(8,MeasurementDeviceType.CHROMA5);
		idMap.put(9,MeasurementDeviceType.SWING_SENSOR_G2);
		idMap.put(10,MeasurementDeviceType.SWING_SENSOR_G1);
		idMap.put(19,MeasurementDeviceType.UX2);
		
		idMap.put(103,MeasurementDeviceType.CA310);
		idMap.put(104,MeasurementDeviceType.CS2000);
		idMap.put(116,MeasurementDeviceType.CA410);
		
		idMap.put(150,MeasurementDeviceType.LX_CAN);
		idMap.put(151,MeasurementDeviceType.MAVO_SPOT2);
		idMap.put(152,MeasurementDeviceType.CD_MON);
		idMap.put(153,MeasurementDeviceType.CD_LUX);
		idMap.put(154,MeasurementDeviceType.RAYSAFE_X2_LIGHT);
		idMap.put(162, MeasurementDeviceType.SPOTMETER);
		idMap.put(163, MeasurementDeviceType.LS100_V1);
		idMap.put(163, MeasurementDeviceType.LS100_V2);
		idMap.put(161, MeasurementDeviceType.LX_PLUS);
		idMap.put(1000, MeasurementDeviceType.LUMINANCEMETER);
		idMap.put(1001, MeasurementDeviceType.FRONT_SENSOR);
		idMap.put(1003, MeasurementDeviceType.BACKLIGHT_SENSOR);
		
		idMap.put(301, MeasurementDeviceType.BUILT_IN_SWING_SENSOR);
		idMap.put(302, MeasurementDeviceType.INTEGRATED_FRONT_SENSOR);
		idMap.put(302, MeasurementDeviceType.BIO_METAL_SENSOR);
	}

	// Reverse lookup; falls back to the type's own id when no key maps to it
	private static Integer getKeyFromValue(MeasurementDeviceType value) {
		// Linear scan over every key, returning the first key whose type equals the argument.
		Iterator<Integer> iterator = idMap.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			if (idMap.get(key).equals(value)) {
				return key;
			}
		}
		return Integer.valueOf(value.getId());
	}

	public static MeasurementDeviceType convertToMeasurementDeviceType(int id) {
		// For example, 104 returns CS2000, while 105 is absent and returns UNKNOWN.
		if (idMap.containsKey(id))
			return idMap.get(id);
		else {
			return MeasurementDeviceType.UNKNOWN;
		}
	}

	public static int convertToDeviceId(MeasurementDeviceType mst) {
		// For example, CA410 is in the table and yields 116, and a type absent from the table
		// yields its getId value.
		if (idMap.containsValue(mst)) {
			return getKeyFromValue(mst);
		} else {
			return mst.getId();
		}
	}
	
}
