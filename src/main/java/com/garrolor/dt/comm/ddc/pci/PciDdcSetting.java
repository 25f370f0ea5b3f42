/*
 * Persistent DDC setting that joins an optional display number to a PciDdcConfiguration and names
 * PciDdc as the class that uses it. Whether a display number is present decides if the setting
 * provides one. The configuration, when present, makes up its port description and port name.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class PciDdcSetting extends DDCSettingWindows {

	private PciDdcConfiguration pciDdcConfiguration;

	/**
	 * Convenience constructor.<br>
	 * <b>Required by JPA. This constructor must not be used!</b>
	 * <p>
	 * Attention: neccesary to persist instances of this class.
	 */
	@Deprecated
	protected PciDdcSetting() {
		this(null, null);
	}
	
	public PciDdcSetting(DisplayNumber displayNumber, PciDdcConfiguration pciDdcConfiguration) {
		super(PciDdc.class, displayNumber);
		this.pciDdcConfiguration = pciDdcConfiguration;
	}

	@Override
	@Transient
	public final int getMinByteDelay() {
		// A fixed 10 for every PCI setting, whatever the configuration.
		return 10;
	}

	public PciDdcConfiguration getPciDdcConfiguration() {
		return pciDdcConfiguration;
	}

	@Override
	@Transient
	public final DisplayNumber getSuppliedDisplayNumber() {
		return getDisplayNumber();
	}

	@Override
	@Transient
	public final Rectangle getSuppliedScreenRectangle() {
		return null;
	}

	/**
	 * True only when the enumeration matched this port's EDID to an operating system monitor, or
	 * when a display number was supplied.
	 */
	@Override
	@Transient
	public final boolean isDisplayNumberProvider() {
		if (getDisplayNumber() == null) {
			return false;
		} else {
			return true;
		}
	}

	public void setPciDdcConfiguration(PciDdcConfiguration pciDdcConfiguration) {
		this.pciDdcConfiguration = pciDdcConfiguration;
	}

	@Override
	@Transient
	public final String getPortDescription() {
		PciDdcConfiguration pciDdcConfiguration = getPciDdcConfiguration();
		if (pciDdcConfiguration == null) {
			// Used when no configuration is set, for example on an instance built by the JPA
			// constructor.
			return String.format("PCI");
		} else {
			return String.format("PCI (ClassCode: %d, Device: %d, Bus: %d, Addr1: %d, Addr2: %d)",
					pciDdcConfiguration.getClassCode(), pciDdcConfiguration.getDevice(), pciDdcConfiguration.getBus(),
					pciDdcConfiguration.getBaseAddress1(), pciDdcConfiguration.getBaseAddress2());
		}
	}

	@Override
	@Transient
	protected final String getPortNameExtension() {
		if (getPciDdcConfiguration() == null) {
			return String.format("");
		}
		// The suffix repeats all five configuration fields, so ports on different buses or
		// addresses get distinct names.
		return "_DDC_" + getPciDdcConfiguration().getConfigurationString();
	}

}
