/*
 * Abstract JPA entity base for the settings of these monitors; subclasses pass their concrete
 * monitor class up to BusMonitorSetting.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.monitor.api.BusMonitorSetting;

import javax.persistence.Entity;

@Entity
public abstract class EizoDtMonitorSetting extends BusMonitorSetting {

	private static final long serialVersionUID = 1L;

	protected EizoDtMonitorSetting(final Class<? extends EizoDtMonitor> commDeviceClass) {
		super(commDeviceClass);
	}
}
