package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

/**
 * Setting class
 * setting is connected Swing Sensor G2
 */
public class SwingSensorG2Setting extends AbstractLibMDDeviceSetting {

	private static final long serialVersionUID = 1L;

	public SwingSensorG2Setting() {
		// Ties this setting to SwingSensorG2 through the base-class constructor.
		super(SwingSensorG2.class);
	}

}
