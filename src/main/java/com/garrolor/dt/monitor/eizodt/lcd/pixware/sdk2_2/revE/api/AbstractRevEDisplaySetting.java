package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2MonitorSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * The Class AbstractRevEDisplaySetting.
 */
@Entity
public abstract class AbstractRevEDisplaySetting extends AbstractPixwareSdk2MonitorSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new abstract rev e display setting.
	 * 
	 * @param commDeviceClass
	 *            the comm device class
	 */
	protected AbstractRevEDisplaySetting(Class<? extends AbstractRevEDisplay> commDeviceClass) {
		super(commDeviceClass);
	}

	/**
	 * Creates the comm setting for providing communication access to the ProvidedCommPort.
	 * 
	 * @return the provided comm port setting
	 */
	@Override
	public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
		// The provided port uses the non-cascading setting type, backed by
		// PixwareProvidedSerialPort, with this setting as its owner.
		return new NonCascadingProvidedSerialPortSetting(PixwareProvidedSerialPort.class, this);
	}

	/**
	 * Gets the supported comm setting classes.
	 * 
	 * @return the supported comm setting classes
	 */
	@Override
	public @Transient
	final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		// A new list is returned on each call, so callers may change it without affecting others.
		// Serial port, offline and DDC are the only supported comm settings, listed in that order.
		final List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
		resultList.add(SerialPortSetting.class);
		resultList.add(OfflineCommSetting.class);
		resultList.add(DDCSetting.class);
		return resultList;
	}
}
