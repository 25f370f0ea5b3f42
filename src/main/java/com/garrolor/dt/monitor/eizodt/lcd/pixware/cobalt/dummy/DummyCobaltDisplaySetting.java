/*
 * Ties the settings to DummyCobaltDisplay through the base constructor and fixes the DDC byte
 * delay at 1. That value is marked @Transient, so JPA does not store it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.dummy;

import com.garrolor.dt.commdevice.api.DummyCommDeviceSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplaySetting;

import javax.persistence.Transient;

/**
 * Settings used for the cobalt display.
 *
 */
public class DummyCobaltDisplaySetting extends AbstractPixwareCobaltDisplaySetting implements DummyCommDeviceSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an new instance.
	 */
	public DummyCobaltDisplaySetting() {
		super(DummyCobaltDisplay.class);
	}

	@Override
	@Transient
	protected final int getDdcByteDelay() {
		return 1;
	}
}
