/*
 * Settings object for LXCan; its only work is handing LXCan.class to the base setting constructor.
 */
package com.garrolor.mdev.libmddll.lxcan;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class LXCanSetting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;

	public LXCanSetting() {
		super(LXCan.class);
	}

}
