/*
 * Builds the EGD monitor's table of version strings once, during construction. It reads the
 * firmware, both FPGA and boot program labels from the VersionProvider, and getVersion only looks
 * entries up in that table. If any read throws ResourceException, the map goes to the superclass's
 * fillUnsupportVersion instead.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.VersionProvider;

import java.util.HashMap;
import java.util.Map;

public class EgdFirmWareVersionAccess extends AbstractFirmwareVersionAccess {

	/**
	 * Holds one entry per VERSION_TYPE once extract finishes; types that have no reading hold "-".
	 */
	private Map<VERSION_TYPE, String> versionMap;

	public EgdFirmWareVersionAccess(final VersionProvider versionProvider) {
		super();
		this.versionMap = new HashMap<>();
		try {
			extract(versionProvider);
		} catch (ResourceException e) {
			// extract may already have stored some entries before it threw, so the map can mix
			// read values with whatever fillUnsupportVersion adds.
			super.fillUnsupportVersion(versionMap);
		}
	}

	@Override
	public FIRMWARE_MONITOR_TYPE getMonitorType() {
		return FIRMWARE_MONITOR_TYPE.EGD;
	}

	@Override
	public String getVersion(VERSION_TYPE type) {
		return this.versionMap.get(type);
	}

	private void extract(final VersionProvider versionProvider) throws ResourceException {
		// A label equal to this marks a component without a version, and it is shown as "-".
		final String UNSUPPORTED_VERSION = "0.000";
		for (final VERSION_TYPE type : VERSION_TYPE.values()) {
			// Types without a case below, such as SUB_FIRMWARE or OSD, keep this dash.
			String versionString = "-";
			switch (type) {
			case MAIN_FIRMWARE:
				final String tempVersion = versionProvider.getVersion(MonitorComponent.FIRMWARE).getLabel();
				versionString = tempVersion.equals(UNSUPPORTED_VERSION) ? "-" : tempVersion;
				break;
			case FPGA:
				final String tempVersion1 = versionProvider.getVersion(MonitorComponent.FPGA_1).getLabel();
				final String tempVersion2 = versionProvider.getVersion(MonitorComponent.FPGA_2).getLabel();
				// FPGA joins two readings: labels "1.2" and "3.4" give "1.2 - 3.4", but if either
				// is "0.000" the result is "-".
				versionString = tempVersion1.equals(UNSUPPORTED_VERSION) || tempVersion2.equals(UNSUPPORTED_VERSION)
						? "-"
						: String.format("%s - %s", tempVersion1, tempVersion2);
				break;
			case BOOT_PROGRAM:
				final String tempVersion2BootProgram = versionProvider.getVersion(MonitorComponent.BOOT_PROGRAM)
						.getLabel();
				versionString = tempVersion2BootProgram.equals(UNSUPPORTED_VERSION) ? "-" : tempVersion2BootProgram;
				break;
			}
			this.versionMap.put(type, versionString);
		}
	}

}
