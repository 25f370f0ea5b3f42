/*
 * Base setting for Pixware monitors that reports bus mode whenever the configured bus address is
 * nonzero.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class AbstractPixwareMonitorSetting extends EizoDtMonitorSetting {

	private static final long serialVersionUID = 1L;

	protected AbstractPixwareMonitorSetting(final Class<? extends PixwareMonitor> commDeviceClass) {
		super(commDeviceClass);
	}

	@Override
	@Transient
	public final boolean isBusModeUsed() {
		if (this.getBusAddress() != 0x00) {
			return true;
		} else {
			return false;
		}
	}
}
