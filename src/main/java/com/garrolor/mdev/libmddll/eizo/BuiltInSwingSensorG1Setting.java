/*
 * Setting for the built-in G1 sensor; registers BuiltInSwingSensorG1 as its device class with the
 * base setting.
 */
package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class BuiltInSwingSensorG1Setting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;

	public BuiltInSwingSensorG1Setting() {
		super(BuiltInSwingSensorG1.class);
	}	

}
