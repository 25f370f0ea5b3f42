/*
 * Adapts a monitor's transport setting so that each supported route ends up as a serial link at
 * 19200 baud, 8 data bits, no parity and one stop bit. adaptCommSetting chooses by the runtime
 * type of the setting. A serial port setting is adjusted in place. A DDC setting is wrapped in a
 * converter setting, then in a cascading serial port setting, and that wrapper is adjusted. Any
 * other setting is returned unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.CascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter.DdcSerialConverterProvidedSerialPort;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter.DdcSerialConverterSetting;

import javax.persistence.Entity;

@Entity
public abstract class AbstractPixwareSdk2MonitorSetting extends AbstractPixwareMonitorSetting {

	/**
	 * Hands the monitor class to the base setting, so each subclass fixes which SDK2 monitor type
	 * this setting belongs to.
	 */
	protected AbstractPixwareSdk2MonitorSetting(Class<? extends AbstractPixwareSdk2Monitor> commDeviceClass) {
		super(commDeviceClass);
	}

	/**
	 * Adapts the given CommSetting instance to the specific requirements of this monitor factory. For example, it
	 * adapts its serial port parameters in order to match <code>19200 / 8N1</code>.
	 */
	@Override
	protected final CommSetting adaptCommSetting(CommSetting setting) {
		if (setting instanceof SerialPortSetting) {
			return adaptSerialPortSetting((SerialPortSetting) setting);

		} else if (setting instanceof DDCSetting) {
			// The converter setting is built from the DDC setting and also has that same DDC
			// setting stored as its comm setting, so the converter keeps a reference to the real
			// transport underneath it.
			DdcSerialConverterSetting ddcSerialConverterSetting = new DdcSerialConverterSetting((DDCSetting)setting);
			ddcSerialConverterSetting.setCommSetting(setting);

			// Wrapping the converter in a cascading setting that names the converter's provided
			// serial port class yields a SerialPortSetting, so the DDC path gets the same serial
			// adjustment as a direct port.
			SerialPortSetting serialPortSetting = new CascadingProvidedSerialPortSetting(
					DdcSerialConverterProvidedSerialPort.class, ddcSerialConverterSetting);
			return adaptSerialPortSetting(serialPortSetting);
		} else {
			return setting; // do nothing (unknown transport)
		}
	}

	/**
	 * Overwrites the fields of the object passed in and returns that same object rather than a
	 * copy.
	 */
	private SerialPortSetting adaptSerialPortSetting(SerialPortSetting serialPortSetting) {
		serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._19200);
		serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
		serialPortSetting.setParity(SerialPortSetting.Parity.NO);
		serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
		return serialPortSetting;
	}

}
