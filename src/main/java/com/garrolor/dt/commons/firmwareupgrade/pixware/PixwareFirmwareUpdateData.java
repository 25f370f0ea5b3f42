package com.garrolor.dt.commons.firmwareupgrade.pixware;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwareUpdateData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * represents the firmware upgrade process, which upgrades the firmware and configuration
 * version based on the files in a {@link PixwareFirmwarePackage} upgrade.
 */
@Entity
public class PixwareFirmwareUpdateData extends FirmwareUpdateData {

	private static final long serialVersionUID = 1L;

	private String previousConfigVersion;
	private String previousFirmwareType;
	private String upgradedConfigVersion;
	private String upgradedFirmwareType;

	public PixwareFirmwareUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo) {
		super(monitorInfo, measurementDeviceInfo);
	}

	public PixwareFirmwareUpdateData() {
		super();
	}

	/**
	 * @return - the config version before the update
	 */
	@Lob
	public String getPreviousConfigVersion() {
		return previousConfigVersion;
	}

	/**
	 * @return the firmware type id before the update
	 */
	@Lob
	public String getPreviousFirmwareType() {
		return previousFirmwareType;
	}

	/**
	 * @return - the config version after the update
	 */
	@Lob
	public String getUpgradedConfigVersion() {
		return upgradedConfigVersion;
	}

	/**
	 * @return the firmware type id after the update
	 */
	@Lob
	public String getUpgradedFirmwareType() {
		return upgradedFirmwareType;
	}

	public void setPreviousConfigVersion(String previousConfigVersion) {
		this.previousConfigVersion = previousConfigVersion;
	}

	public void setPreviousFirmwareType(String previousFirmwareType) {
		this.previousFirmwareType = previousFirmwareType;
	}

	public void setUpgradedConfigVersion(String upgradedConfigVersion) {
		this.upgradedConfigVersion = upgradedConfigVersion;
	}

	public void setUpgradedFirmwareType(String upgradedFirmwareType) {
		this.upgradedFirmwareType = upgradedFirmwareType;
	}

}
