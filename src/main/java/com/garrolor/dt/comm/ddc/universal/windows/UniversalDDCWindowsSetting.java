/*
 * Persistable setting that binds the universal driver class to a display number and fixes its byte
 * delay and port label as constants.
 */
package com.garrolor.dt.comm.ddc.universal.windows;

import com.garrolor.dt.comm.ddc.api.DefaultDDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class UniversalDDCWindowsSetting extends DefaultDDCSettingWindows {
	private static final long serialVersionUID = 1L;

	public UniversalDDCWindowsSetting(final DisplayNumber displayNumber) {
		super(UniversalDDCWindows.class, displayNumber);
	}

	/**
	 * For JPA.
	 */
	protected UniversalDDCWindowsSetting() {
		// The JPA constructor leaves the display number null.
		this(null);
	}
	
	@Override
	public final UniversalDDCWindowsSetting clone() {
		return (UniversalDDCWindowsSetting) super.clone();
	}
	
	@Override
	@Transient
	public final int getMinByteDelay() {
		// The delay is the same 10000 for every instance, and @Transient marks the getter as not
		// mapped.
		return 10000;
	}
	
	@Override
	@Transient
	public final String getPortDescription() {
		return "Universal DVI";
	}

}
