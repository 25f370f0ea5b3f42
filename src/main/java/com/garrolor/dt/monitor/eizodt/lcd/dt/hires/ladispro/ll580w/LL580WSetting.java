/*
 * Setting tied to the LL580W class: createDevice returns an LL580W built on this setting, and
 * doAdaptSerialPortSetting leaves the serial settings unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

public class LL580WSetting extends AbstractHiresSetting {

	public LL580WSetting() {
		super(LL580W.class);
	}

	@Override
	protected void doAdaptSerialPortSetting(SerialPortSetting serialSettings) {}

	@Override
	public CommDevice<?> createDevice() {
		return new LL580W(this);
	}
}
