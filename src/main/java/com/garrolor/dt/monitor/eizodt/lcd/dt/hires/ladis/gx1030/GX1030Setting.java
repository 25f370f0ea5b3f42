/*
 * Persistent setting for a GX1030 monitor that passes GX1030.class to the LaDis base class, builds
 * a new GX1030 bound to itself on each createDevice call, and leaves serial port settings
 * unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisSetting;

import javax.persistence.Entity;

@Entity
public class GX1030Setting extends AbstractLaDisSetting {

	private static final long serialVersionUID = 1L;

	public GX1030Setting() {
		super(GX1030.class);
	}

	@Override
	public final CommDevice<?> createDevice() {
		return new GX1030(this);
	}

	@Override
	protected void doAdaptSerialPortSetting(SerialPortSetting setting) {
		/* currently no adaption necessary */
	}

}
