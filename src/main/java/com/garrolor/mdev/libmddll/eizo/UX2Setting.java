package com.garrolor.mdev.libmddll.eizo;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

/**
 * Setting class for UX2. See {@link UX2}.
 */
public class UX2Setting extends AbstractLibMDDeviceSetting {

	private static final long serialVersionUID = 1L;


	public UX2Setting() {
		// Ties this setting to UX2 through the base-class constructor.
		super(UX2.class);
	}

}
