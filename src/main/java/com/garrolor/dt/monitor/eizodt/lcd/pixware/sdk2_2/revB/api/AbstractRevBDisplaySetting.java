/*
 * Persistent setting for these displays. It hands the concrete display class to the base setting,
 * offers no provided serial port, and allows serial port or offline communication.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2MonitorSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class AbstractRevBDisplaySetting extends AbstractPixwareSdk2MonitorSetting {

	private static final long serialVersionUID = 1l;

	protected AbstractRevBDisplaySetting(
			Class<? extends AbstractRevBDisplay> commDeviceClass) {
		super(commDeviceClass);
	}

	@Override
	public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
		// Always null, so callers must cope with there being no provided port setting.
		return null;
	}

	@Transient
	@Override
	public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		List<Class<? extends CommSetting>> resultList = new ArrayList<>();
		resultList.add(SerialPortSetting.class);
		resultList.add(OfflineCommSetting.class);
		return resultList;
	}

}
