/*
 * Embeddable value that pairs a native WinI2C monitor handle with the display number it was
 * matched to. The handle is set at enumeration, and the display number is set afterwards only if
 * some display's top-left pixel lies on that handle's monitor.
 */
package com.garrolor.dt.comm.ddc.wini2c.windows;

import com.garrolor.dt.commons.environment.DisplayNumber;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class WinI2CDeviceConfiguration {
	
	private Integer deviceHandle;
	private DisplayNumber displayNumber;
	
	/**
	 * For JPA & co.
	 */
	@Deprecated
	public WinI2CDeviceConfiguration() {
		// Both fields stay null until they are set.
		this(null, null);
	}
	
	public WinI2CDeviceConfiguration(final Integer handle) {
		this(handle, null);
	}
	
	public WinI2CDeviceConfiguration(final Integer handle, final DisplayNumber displayNumber) {
		deviceHandle = handle;
		this.displayNumber = displayNumber;
	}

	public Integer getDeviceHandle() {
		return deviceHandle;
	}

	@Transient
	public final DisplayNumber getDisplayNumber() {
		return displayNumber;
	}

	public void setDeviceHandle(final Integer handle) {
		deviceHandle = handle;
	}

	public final void setDisplayNumber(final DisplayNumber displayNumber) {
		this.displayNumber = displayNumber;
	}

}
