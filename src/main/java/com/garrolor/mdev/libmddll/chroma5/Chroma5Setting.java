/*
 * Setting for the Chroma5 device; passes its device class to the base setting.
 */
package com.garrolor.mdev.libmddll.chroma5;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;


public class Chroma5Setting extends AbstractLibMDDeviceSetting {
	
	private static final long serialVersionUID = 1L;

	public Chroma5Setting() {
		super(Chroma5.class);
	}	
}
