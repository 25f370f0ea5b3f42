/*
 * Setting for the dummy luminance meter, which passes DummySequel.class to the shared Sequel
 * setting base.
 */
package com.garrolor.dt.mdev.sequel.dummy;

import com.garrolor.dt.commdevice.api.DummyCommDeviceSetting;
import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeterSetting;

public final class DummySequelSetting extends SequelLuminanceMeterSetting implements DummyCommDeviceSetting {

	private static final long serialVersionUID = 1L;

	public DummySequelSetting() {
		super(DummySequel.class);
	}
}
