/*
 * Settings object for MavoSpot2; its only work is handing MavoSpot2.class to the base setting
 * constructor.
 */
package com.garrolor.mdev.libmddll.mavospot2;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class MavoSpot2Setting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;

	public MavoSpot2Setting() {
		super(MavoSpot2.class);
	}

}
