package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * SwingSensorG1Setting is defined as basic setting for SwingSensorG1
 *
 * @remark please note that swing sensor G1 doesn't support user defined distance; only surface is supported
 */
@Entity
public final class SwingSensorG1Setting extends MeasurementDeviceSetting {

	/**
	 * Kept at 1 for serialization compatibility of this entity.
	 */
	private static final long serialVersionUID = 1L;

	public SwingSensorG1Setting() {
		super(SwingSensorG1.class);
	}

	/**
	 * The setting is passed through unchanged.
	 */
	@Override
	protected CommSetting adaptCommSetting(CommSetting setting) {
		return setting;
	}

	@Transient
	@Override
	public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
		// This must stay USB. SwingSensorG1 casts every leased comm to SwingSensorUsb, so any
		// other comm class would fail that cast.
		resultList.add(SwingSensorUsbSetting.class);
		return resultList;
	}
}
