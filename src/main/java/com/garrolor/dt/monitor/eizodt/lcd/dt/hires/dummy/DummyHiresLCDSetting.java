/*
 * Ties the dummy HiRes LCD class to its setting by passing DummyHiResLCD.class to the superclass,
 * and adapts any serial port setting to 115200 baud.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.DummyCommDeviceSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

/**
 * Dummy setting for HiRes LCDs.
 */
public final class DummyHiresLCDSetting extends AbstractHiresSetting implements DummyCommDeviceSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public DummyHiresLCDSetting() {
		super(DummyHiResLCD.class);
	}

	@Override
	protected void doAdaptSerialPortSetting(SerialPortSetting setting) {
		// Replaces whatever baud rate the passed setting held.
		setting.setBaudrate(SerialPortSetting.Baudrate._115200);
	}
}
