/*
 * Persists a Windows DDC setting together with the Matrox device configuration it addresses. The
 * port description, the port-name extension and the screen rectangle are all derived from that
 * configuration.
 */
package com.garrolor.dt.comm.ddc.matrox.windows;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * The setting for the Matrox DDC source.
 */
@Entity
public final class MatroxDDCWindowsSetting extends DDCSettingWindows {

	private static final long serialVersionUID = 1L;
	private MatroxDeviceConfiguration deviceConfiguration;

	public MatroxDDCWindowsSetting (final DisplayNumber displayNumber,
										   final MatroxDeviceConfiguration deviceConfiguration) {
		super(MatroxDDCWindows.class, displayNumber);
		this.deviceConfiguration = deviceConfiguration;
	}
	/**
	 * JPA requires a no-argument constructor for entities; this one leaves both the display number
	 * and the configuration null.
	 */
	@Deprecated
	protected MatroxDDCWindowsSetting() {
		this(null, null);
	}
	@Override
	public MatroxDDCWindowsSetting clone() {
		final MatroxDDCWindowsSetting settingWindows = (MatroxDDCWindowsSetting) super.clone();
		// The configuration is mutable through its setters, so the clone gets its own copy instead
		// of sharing one. A null configuration stays null.
		settingWindows.setDeviceConfiguration(getDeviceConfiguration() == null ? null : getDeviceConfiguration().clone());
		return settingWindows;
	}

	/**
	 * Stored as an embedded value within the owning entity.
	 */
	@Embedded
	public MatroxDeviceConfiguration getDeviceConfiguration() {
		return deviceConfiguration;
	}
	@Override
	@Transient
	public String getPortDescription() {
		if (getDeviceConfiguration() == null) {
			return "Matrox";
		}
		else {
			// Configuration 2 gives "Matrox (Config 2)"; without a configuration the text is just
			// "Matrox".
			return(String.format("Matrox (Config %d)", getDeviceConfiguration().getConfigurationNumber()));
		}
	}
	@Override
	@Transient
	public final Rectangle getSuppliedScreenRectangle() {
		// Expects a configuration to be set, and each call returns a new Rectangle built from it,
		// so changing the result leaves the setting as it is.
		return getDeviceConfiguration().getRectangle();
	}
	@Override
	@Transient
	protected String getPortNameExtension() {
		if (getDeviceConfiguration() == null) {
			return "";
		}
		// Configuration 2 gives the extension "_CONFIG2".
		return ("_CONFIG" + getDeviceConfiguration().getConfigurationNumber());
	}
	protected void setDeviceConfiguration(
			final MatroxDeviceConfiguration matroxDeviceConfiguration) {
		deviceConfiguration = matroxDeviceConfiguration;
	}
}
