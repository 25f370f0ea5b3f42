package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresVersionProvider;

/**
 * The LaDisProVersionProvider provides the UC Firmware, FPGA and hardware
 * Version.
 */
public class LaDisProVersionProvider extends AbstractHiresVersionProvider {

	/**
	 * Reports firmware, FPGA and hardware versions; only callable from this package.
	 */
	LaDisProVersionProvider(final LaDisPro monitor) {
		super(monitor, MonitorComponent.FIRMWARE, MonitorComponent.FPGA, MonitorComponent.HARDWARE);
	}
}
