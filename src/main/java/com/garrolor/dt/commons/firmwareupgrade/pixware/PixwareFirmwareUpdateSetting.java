package com.garrolor.dt.commons.firmwareupgrade.pixware;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * Setting for a monitor to update its firmware and possibly also the configuration version with a
 * {@link PixwareFirmwarePackage}
 * 
 */
@Entity
public class PixwareFirmwareUpdateSetting extends FirmwareUpdateSetting<PixwareFirmwarePackage> {

	private static final long serialVersionUID = 1L;

	public PixwareFirmwareUpdateSetting(String monitorDeviceId) {
		super(monitorDeviceId);
	}

	@Deprecated
	protected PixwareFirmwareUpdateSetting() {
		// needed for JPA
	}

	@Override
	@OneToOne(cascade = { CascadeType.ALL })
	public PixwareFirmwarePackage getFirmwarePackage() {
		return super.doGetFirmwarePackage();
	}
}
