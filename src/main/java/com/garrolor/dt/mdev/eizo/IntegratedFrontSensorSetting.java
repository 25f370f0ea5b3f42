/*
 * Persistable setting that ties an IntegratedFrontSensor device class to a NanaoLcd monitor. Both
 * constructors copy the monitor's port name into a private CommSetting built on OfflineComm. That
 * setting reports the port name as its comm type, physical port id, description and port name, and
 * supplies no display number or screen rectangle. The monitor itself is kept for getNanaoLcd.
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineComm;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;

/**
 * {@link IntegratedFrontSensor} Setting
 *
 */

@SuppressWarnings("serial")
@Entity
public class IntegratedFrontSensorSetting extends MeasurementDeviceSetting {

	/*-----------------------------------------------------------------------
	 * TYPES
	 * ---------------------------------------------------------------------*/

	private static class IntegratedFrontSensorCommSetting extends CommSetting {
		/**
		 * Fixed at construction; all four port getters return this same string.
		 */
		private final String portName;

		public IntegratedFrontSensorCommSetting(String portName) {
			// OfflineComm is passed as the comm class for this setting.
			super(OfflineComm.class);
			this.portName = portName;
		}

		@Override
		public String getCommType() {
			return portName;
		}

		@Override
		public String getPhysicalPortId() {
			return portName;
		}

		@Override
		public String getPortDescription() {
			// Delegates to getPortName, so the description always equals the port name.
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
	}

	/*-----------------------------------------------------------------------
	 * VARIABLES
	 * ---------------------------------------------------------------------*/

	private NanaoLcd nanaoLcdMonitor;

	/*-----------------------------------------------------------------------
	 * CREATION
	 * ---------------------------------------------------------------------*/

	public IntegratedFrontSensorSetting(NanaoLcd nanaoLcdMonitor) {
		super(IntegratedFrontSensor.class);
		// The monitor must be non-null and have a comm setting, otherwise a NullPointerException
		// occurs here before the monitor is stored. The comm setting is built from the monitor's
		// port name before the monitor reference is kept.
		setCommSetting(new IntegratedFrontSensorCommSetting(nanaoLcdMonitor.getCommSetting().getPortName()));
		setNanaoLcd(nanaoLcdMonitor);
	}
	public IntegratedFrontSensorSetting(NanaoLcd nanaoLcdMonitor, Class<? extends IntegratedFrontSensor> commDeviceClass) {
		// Same setup as the first constructor, but lets a subclass of IntegratedFrontSensor serve
		// as the device class.
		super(commDeviceClass);
		setCommSetting(new IntegratedFrontSensorCommSetting(nanaoLcdMonitor.getCommSetting().getPortName()));
		setNanaoLcd(nanaoLcdMonitor);
	}

	@Override
	protected CommSetting adaptCommSetting(CommSetting setting) {
		// Passes the given setting through unchanged.
		return setting;
	}

	/*-----------------------------------------------------------------------
	 * METHODS
	 * ---------------------------------------------------------------------*/

	@Override
	@javax.persistence.Transient
	public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
		// A new, empty, modifiable list is returned on each call, so no comm setting class is
		// offered for selection.
		List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
		return resultList;
	}

	@javax.persistence.Transient
	public NanaoLcd getNanaoLcd() {
		return nanaoLcdMonitor;
	}
	private void setNanaoLcd(NanaoLcd nanaoLcdMonitor) {
		this.nanaoLcdMonitor = nanaoLcdMonitor;
	}
}
