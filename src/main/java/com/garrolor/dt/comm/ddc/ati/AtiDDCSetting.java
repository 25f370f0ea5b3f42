package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.resourceman.ResourceSetting;

/**
 * Setting of an Ati display.
 *
 */
public interface AtiDDCSetting extends ResourceSetting<Comm, CommSetting> {
	/**
	 * The ati adapter configuration of the display represented by this setting.
	 * @return the configuration
	 */
	AtiDeviceConfiguration getConfiguration();
}
