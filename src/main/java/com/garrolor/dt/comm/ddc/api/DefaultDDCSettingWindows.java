package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Base class for DDCSettings representing a display that can be accessed by an
 * interface getting a DisplayNumber and a PortId
 * 
 */
@Entity
public abstract class DefaultDDCSettingWindows extends DDCSettingWindows {

	private static final long serialVersionUID = 1L;

	/**
	 * The DDC class passed here is handed unchanged to DDCSettingWindows together with the display
	 * number.
	 */
	protected DefaultDDCSettingWindows(Class<? extends AbstractDDC> ddcClass, DisplayNumber displayNumber) {
		super(ddcClass, displayNumber);
	}

	@Override
	public DefaultDDCSettingWindows clone() {
		return (DefaultDDCSettingWindows) super.clone();
	}

	/**
	 * Final and always null, so no subclass supplies a screen rectangle. These displays are
	 * identified by display number and port instead.
	 */
	@Override
  @Transient
	public final Rectangle getSuppliedScreenRectangle() {
		return null;
	}

	/**
	 * The name of this port. To make the ports unique a port_extension is added
	 * to the port name. This implementation returns an empty String.
	 */
	@Override
  @Transient
	protected final String getPortNameExtension() {
		return "";
	}
}
