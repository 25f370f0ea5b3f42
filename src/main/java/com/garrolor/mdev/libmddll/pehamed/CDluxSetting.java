/*
 * Settings object for CDlux; its only work is handing CDlux.class to the base setting constructor.
 */
package com.garrolor.mdev.libmddll.pehamed;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

public class CDluxSetting extends AbstractLibMDDeviceSetting {
	private static final long serialVersionUID = 1L;

	public CDluxSetting() {
		super(CDlux.class);
	}

}
