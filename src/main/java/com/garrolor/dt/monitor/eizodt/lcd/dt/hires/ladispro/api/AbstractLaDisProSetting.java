/*
 * Serial port setting for LaDisPro devices: it keeps the LaDis setting behaviour except that the
 * baud rate is always set to 115200.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisSetting;

public abstract class AbstractLaDisProSetting extends AbstractLaDisSetting {

	public AbstractLaDisProSetting(Class<? extends AbstractLaDisPro> commDeviceClass) {
		super(commDeviceClass);
	}

	@Override
	protected final void doAdaptSerialPortSetting(SerialPortSetting setting) {
		setting.setBaudrate(SerialPortSetting.Baudrate._115200);
	}
}
