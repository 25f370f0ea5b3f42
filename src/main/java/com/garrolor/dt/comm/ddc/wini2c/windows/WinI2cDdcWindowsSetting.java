/*
 * Persistable setting that ties the WinI2C driver to a display number and one enumerated device
 * configuration. The configuration's handle identifies the port in the description and the name
 * extension, and no screen rectangle is supplied.
 */
package com.garrolor.dt.comm.ddc.wini2c.windows;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class WinI2cDdcWindowsSetting extends DDCSettingWindows {

	private WinI2CDeviceConfiguration deviceConfiguration;

	/**
	 * For JPA & co.
	 */
	@Deprecated
	public WinI2cDdcWindowsSetting() {
		// Leaves both the display number and the device configuration null, so the port strings
		// fall back to their handle-free forms.
		this(null, null);
	}
	
	public WinI2cDdcWindowsSetting(final DisplayNumber displayNumber, final WinI2CDeviceConfiguration config) {
		super(WinI2cDdcWindows.class, displayNumber);
		this.deviceConfiguration = config;
	}
	
	public WinI2CDeviceConfiguration getDeviceConfiguration() {
		return deviceConfiguration;
	}

	@Override
	@Transient
	public final Rectangle getSuppliedScreenRectangle() {
		return null;
	}

	public void setDeviceConfiguration(final WinI2CDeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

	@Override
	@Transient
	public final String getPortDescription() {
		if (this.getDeviceConfiguration() == null) 
			return "WinI2C";
		
		// Handle 7 gives "WinI2C - Handle 7"; a configuration whose handle is still null gives
		// "WinI2C - Handle null" through string concatenation.
		return "WinI2C - Handle " + this.getDeviceConfiguration().getDeviceHandle();
	}

	@Override
	@Transient
	protected final String getPortNameExtension() {
		if (this.getDeviceConfiguration() == null) 
			return "";
		
		// Handle 7 yields "_HANDLE7"; with no configuration, the extension is empty.
		return "_HANDLE" + this.getDeviceConfiguration().getDeviceHandle();
	}

}
