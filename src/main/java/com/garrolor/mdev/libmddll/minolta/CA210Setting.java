/*
 * Settings object for CA210; its only work is handing CA210.class to the base setting constructor.
 */
package com.garrolor.mdev.libmddll.minolta;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class CA210Setting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;
	
	public CA210Setting() {
		super(CA210.class);
	}
	
}
