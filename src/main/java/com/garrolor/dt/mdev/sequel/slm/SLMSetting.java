package com.garrolor.dt.mdev.sequel.slm;

import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeterSetting;

import javax.persistence.Entity;

/**
 * Device settings class for the {@link SLM}.
 */
@Entity
public final class SLMSetting extends SequelLuminanceMeterSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * Ties this setting to SLM as the device class it creates.
	 */
	public SLMSetting() {
		super(SLM.class);
	}

}
