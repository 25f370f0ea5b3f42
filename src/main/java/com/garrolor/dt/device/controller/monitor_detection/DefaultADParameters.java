package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy.DummyRevEDisplaySetting;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Default AD parameters
 */
public final class DefaultADParameters {

	/**
	 * Holder of fixed detection defaults; the private constructor prevents instances.
	 */
	private DefaultADParameters() {
	}

	/**
	 * Search all monitors connected to the computer
	 */
	private static final boolean SEARCH_FOR_ALL_MONITORS = false;

	/**
	 * Returns whether to search all monitors or not
	 * 
	 * @return boolean value, true if search, false otherwise
	 */
	static boolean searchForAllConnectedMonitors() {
		// Only the HiRes USB search is enabled; the all-monitor and serial bus searches are off.
		return SEARCH_FOR_ALL_MONITORS;
	}

	/**
	 * Search USB monitors
	 */
	private static final boolean SEARCH_HIRES_USB_MONITORS = true;

	/**
	 * Returns whether to search USB monitors or not
	 * 
	 * @return boolean value, true if search, false otherwise
	 */
	static boolean searchForHiResUSBMonitors() {
		return SEARCH_HIRES_USB_MONITORS;
	}

	/**
	 * Search serial bus monitors
	 */
	private static final boolean SEARCH_SERIAL_BUS_MONITORS = false;

	/**
	 * Returns whether to search serial bus monitors or not
	 * 
	 * @return boolean value, true if search, false otherwise
	 */
	static boolean searchForSerialBusMonitors() {
		return SEARCH_SERIAL_BUS_MONITORS;
	}

	/**
	 * Search count for monitors
	 */
	private static final int MONITOR_SEARCH_COUNT = 16;

	/**
	 * Returns how many times to search for the monitors
	 * 
	 * @return integer value
	 */
	static int getMonitorSearchCount() {
		return MONITOR_SEARCH_COUNT;
	}

	/**
	 * Monitor detection timeout (in milliseconds)
	 */
	private static final int MONITOR_DETECTION_TIMEOUT = 30000;

	/**
	 * Returns the timeout value in milliseconds
	 * 
	 * @return integer value
	 */
	static int getMonitorDetectionTimeout() {
		// 30000 ms is 30 seconds; bus monitor detection allows twice that, 60000 ms.
		return MONITOR_DETECTION_TIMEOUT;
	}

	/**
	 * Bus monitor detection timeout (in milliseconds)
	 */
	private static final int BUS_MONITOR_DETECTION_TIMEOUT = 60000;

	/**
	 * Returns the timeout value in milliseconds
	 * 
	 * @return integer value
	 */
	static int getBusMonitorDetectionTimeout() {
		return BUS_MONITOR_DETECTION_TIMEOUT;
	}

	/**
	 * Returns the bus monitor setting classes, minus the blacklisted ones
	 * 
	 * @return List of class types
	 */
	static List<Class<? extends BusMonitorSetting>> getBusMonitorSettingClasses() {
		List<Class<? extends BusMonitorSetting>> monitorSettingClasses = new ArrayList<Class<? extends BusMonitorSetting>>();

		/**
		 * Revolution E Monitor Setting Classes
		 */
		monitorSettingClasses.add(DummyRevEDisplaySetting.class);

		// Classes on the monitor manager's blacklist are taken out, so the result is empty when
		// DummyRevEDisplaySetting, the only entry, is blacklisted.
		return CollectionHelper.getDifferenceList(monitorSettingClasses,
				MonitorManagerBean.getInstance().getBlacklist());
	}
}
