/*
 * Serial Sequel luminance meter that reports its device type and passes the type check only when
 * the device itself reports SLM.
 */
package com.garrolor.dt.mdev.sequel.slm;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.api.AbstractSequelLuminanceMeter;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;

public class SLM extends AbstractSequelLuminanceMeter {

	public SLM(SLMSetting deviceSetting) {
		super(deviceSetting);
	}

	@Override
	public final String getDeviceType() {
		return "Serial Luminancemeter";
	}

	@Override
	protected final boolean checkType() throws ResourceException {
		// Compares the type read from the device with the fixed SLM type; any other type fails the
		// check.
		if (getSequelLMTypeFromDevice() == getSequelLMType()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected final SequelLMType getSequelLMType() {
		return SequelLMType.SLM;
	}
}
