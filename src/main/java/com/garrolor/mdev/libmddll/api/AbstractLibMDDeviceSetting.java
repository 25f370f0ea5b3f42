/*
 * Base settings for native-library measurement devices: each binds to a subclass of
 * AbstractLibMDDevice and passes its communication setting through unchanged.
 */
package com.garrolor.mdev.libmddll.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

public abstract class AbstractLibMDDeviceSetting extends MeasurementDeviceSetting {
	
	private static final long serialVersionUID = 1L;

	protected AbstractLibMDDeviceSetting(final Class<? extends AbstractLibMDDevice> commDeviceClass) {
		super(commDeviceClass);
	}
	
	@Override
	protected CommSetting adaptCommSetting(CommSetting commSetting) {
		return commSetting;
	}

	@Transient
	@Override
	public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {

		// A new list is created on each call and is always empty, so no CommSetting classes are
		// offered.
		final List<Class<? extends CommSetting>> resultList = 
				new ArrayList<Class<? extends CommSetting>>();

		return resultList;
	}

}
