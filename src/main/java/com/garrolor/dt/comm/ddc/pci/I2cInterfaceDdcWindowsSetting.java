/*
 * Persistent setting that selects one native bus interface by device index, optionally tagged with
 * the operating system display number found for its EDID. Equality and hashing add the device
 * index to the superclass's fields, and the port name and description include the index when it is
 * set.
 */
package com.garrolor.dt.comm.ddc.pci;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class I2cInterfaceDdcWindowsSetting
		extends DDCSettingWindows {

	private Integer device;

	/**
	 * Leaves device and display number null; JPA entities need a no-argument constructor.
	 */
	@Deprecated
	public I2cInterfaceDdcWindowsSetting() {
		this(null, null);
	}

	public I2cInterfaceDdcWindowsSetting(Integer device) {
		this(device, null);
	}

	public I2cInterfaceDdcWindowsSetting(Integer device,
			DisplayNumber displayNumber) {
		super(I2cInterfaceDdcWindows.class, displayNumber);
		this.device = device;
	}

	/**
	 * Two settings are equal only if the superclass agrees, the classes match exactly, and both
	 * devices are null or equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		I2cInterfaceDdcWindowsSetting other = (I2cInterfaceDdcWindowsSetting) obj;
		if (device == null) {
			if (other.device != null) {
				return false;
			}
		} else if (!device.equals(other.device)) {
			return false;
		}
		return true;
	}

	public Integer getDevice() {
		return device;
	}

	@Override
	@Transient
	public final int getMinByteDelay() {
		return 1;
	}

	@Override
	@Transient
	public final String getPortDescription() {
		// A null device gives the bare label; device 3 appends "(Device 3)".
		if (getDevice() == null) {
			return "Eizo DVI";
		}
		return String.format("Eizo DVI (Device %d)", getDevice());
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		return result;
	}

	/**
	 * True exactly when a display number was assigned, as getSettingsList does when the EDID
	 * matched an OS display.
	 */
	@Override
	@Transient
	public final boolean isDisplayNumberProvider() {
		if (getDisplayNumber() == null) {
			return false;
		}

		return true;
	}

	public void setDevice(Integer device) {
		this.device = device;
	}

	@Override
	@Transient
	protected final String getPortNameExtension() {
		// Device 3 gives "_DEVICE3"; a null device adds nothing.
		if (getDevice() == null) {
			return "";
		}
		return String.format("_DEVICE%d", getDevice());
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

}
