/*
 * Stands in for a real Sequel luminance meter: it passes any device type in the type check, and on
 * detect it builds the setting class that matches the type the device reports, copying over this
 * meter's comm setting. It can replace any AbstractSequelLuminanceMeter subclass.
 */
package com.garrolor.dt.mdev.sequel.dummy;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.alsm.ASLMSetting;
import com.garrolor.dt.mdev.sequel.api.AbstractSequelLuminanceMeter;
import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeterSetting;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;
import com.garrolor.dt.mdev.sequel.slm.SLMSetting;
import com.garrolor.dt.mdev.sequel.uslm.USLMSetting;

public class DummySequel extends AbstractSequelLuminanceMeter implements DummyCommDevice {

	public DummySequel(SequelLuminanceMeterSetting deviceSetting) {
		super(deviceSetting);
	}

	@Override
	public final CommDeviceSetting detect() throws ResourceException {
		CommDeviceSetting setting = null;
		SequelLMType type = getSequelLMTypeFromDevice();
		// SLM, USLM and ASLM each map to their own setting class; any other reported type is
		// rejected with a ResourceException.
		switch (type) {
		case SLM:
			setting = new SLMSetting();
			break;
		case USLM:
			setting = new USLMSetting();
			break;
		case ASLM:
			setting = new ASLMSetting();
			break;
		default:
			throw new ResourceException(String.format("Unknown type %s", type));
		}
		setting.setCommSetting(getCommSetting());
		return setting;
	}

	@Override
	public final String getDeviceType() {
		return "Dummy Luminance Meter";
	}

	@Override
	public final boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceClass) {
		// True for AbstractSequelLuminanceMeter itself and for every subclass of it.
		return AbstractSequelLuminanceMeter.class.isAssignableFrom(commDeviceClass);
	}
	
	@Override
	protected final boolean checkType() {
		return true;
	}

	@Override
	protected final SequelLMType getSequelLMType() {
		// Reports no fixed type; detect uses the type read from the device instead.
		return null;
	}
}
