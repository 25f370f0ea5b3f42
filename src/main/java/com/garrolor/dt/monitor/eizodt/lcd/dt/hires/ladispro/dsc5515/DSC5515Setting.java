/*
 * Setting for the DSC5515; it registers DSC5515.class with the base, and createDevice makes a new
 * DSC5515 on each call.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc5515;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

public class DSC5515Setting extends AbstractHiresSetting
{
	public DSC5515Setting()
	{
		super( DSC5515.class );
	}


	@Override
	public final CommDevice<?> createDevice() {
		return new DSC5515( this );
	}

	/**
	 * Left empty, so the serial port setting passes through unchanged.
	 */
	@Override
	protected void doAdaptSerialPortSetting( SerialPortSetting setting ) {
	}
}
