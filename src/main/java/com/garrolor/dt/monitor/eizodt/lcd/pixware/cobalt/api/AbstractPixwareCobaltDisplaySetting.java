/*
 * Describes which communication settings a Cobalt display accepts and turns each chosen setting
 * into one the display can use. Serial port settings are forced to 19200 baud, 8 data bits, no
 * parity and one stop bit. DDC settings are wrapped in a serial-port setting that runs through a
 * DDC-to-serial converter and then get the same serial parameters. Any other setting, such as an
 * offline one, is passed through unchanged. Subclasses supply the device class and the byte delay
 * the converter uses.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.CascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter.DdcSerialConverterProvidedSerialPort;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter.DdcSerialConverterSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * AbstractPixwareCobaltDisplaySetting implements generic settings for PixwareCobaltDisplay.
 */
@Entity
public abstract class AbstractPixwareCobaltDisplaySetting extends AbstractPixwareMonitorSetting {

	private static final long serialVersionUID = 1L;

	protected AbstractPixwareCobaltDisplaySetting(Class<? extends AbstractPixwareCobaltDisplay> commDeviceClass) {
		super(commDeviceClass);
	}

	@Transient
	@Override
	public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		// A new list is built on every call, so a caller may change it without affecting others.
		List<Class<? extends CommSetting>> resultList = new ArrayList<>();
		resultList.add(SerialPortSetting.class);
		resultList.add(OfflineCommSetting.class);
		resultList.add(DDCSetting.class);
		return resultList;
	}

	@Override
	protected final CommSetting adaptCommSetting(CommSetting setting) {
		// Serial port settings are checked first and are adapted in place.
		if (setting instanceof SerialPortSetting) {
			return adaptSerialPortSetting((SerialPortSetting) setting);
		}
		if (setting instanceof DDCSetting) {
			final DDCSetting ddcSetting = (DDCSetting) setting;
			// The converter gets the original DDC setting plus the byte delay from the subclass,
			// and is then placed behind a cascading provided serial port.
			DdcSerialConverterSetting ddcSerialConverterSetting = new DdcSerialConverterSetting(ddcSetting, getDdcByteDelay());
			SerialPortSetting serialPortSetting = new CascadingProvidedSerialPortSetting(DdcSerialConverterProvidedSerialPort.class, ddcSerialConverterSetting);
			return adaptSerialPortSetting(serialPortSetting);
		}
		return setting;
	}

	@Override
	protected final ProvidedSerialPortSetting createProvidedCommPortSetting() {
		return null;
	}

	@Transient
	protected abstract int getDdcByteDelay();

	/**
	 * Changes the passed setting in place and returns that same instance, so the caller's object
	 * ends up with these four values.
	 */
	private SerialPortSetting adaptSerialPortSetting(SerialPortSetting serialPortSetting) {
		serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._19200);
		serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
		serialPortSetting.setParity(SerialPortSetting.Parity.NO);
		serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
		return serialPortSetting;
	}

}
