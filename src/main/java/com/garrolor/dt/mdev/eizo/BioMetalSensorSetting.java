/*
 * Persistable setting that ties a BioMetalSensor to a NanaoLcd monitor and gives the sensor its
 * own comm setting of the OfflineComm kind. That comm setting carries the monitor's port name and
 * reports it as port id, description, name and comm type, while supplying no display number or
 * screen rectangle and never acting as a display number provider.
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineComm;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.awt.Rectangle;

import javax.persistence.Entity;

@Entity
public class BioMetalSensorSetting extends IntegratedFrontSensorSetting {

	private static class BioMetalSensorCommSetting extends CommSetting {

		private final String portName;

		public BioMetalSensorCommSetting(String portName) {
			super(OfflineComm.class);
			this.portName = portName;
		}

		@Override
		public String getPhysicalPortId() {
			return portName;
		}

		@Override
		public String getPortDescription() {
			return getPortName();
		}

		@Override
		public String getPortName() {
			return portName;
		}

		@Override
		public DisplayNumber getSuppliedDisplayNumber() {
			return null;
		}

		@Override
		public Rectangle getSuppliedScreenRectangle() {
			return null;
		}

		@Override
		public boolean isDisplayNumberProvider() {
			return false;
		}

		@Override
		public String getCommType() {
			return portName;
		}

	}

	public BioMetalSensorSetting(NanaoLcd nanaoLcdMonitor){
		super(nanaoLcdMonitor, BioMetalSensor.class);
		// Reads the port name from the monitor's own comm setting, so the monitor passed in must
		// already have one; the sensor then reports the same port name as the monitor.
		setCommSetting(new BioMetalSensorCommSetting(nanaoLcdMonitor.getCommSetting().getPortName()));
	}

}
