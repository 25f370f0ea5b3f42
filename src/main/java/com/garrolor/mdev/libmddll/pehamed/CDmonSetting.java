/*
 * Settings object for CDmon; its only work is handing CDmon.class to the base setting constructor.
 */
package com.garrolor.mdev.libmddll.pehamed;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class CDmonSetting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;

	public CDmonSetting() {
		super(CDmon.class);
	}

}
