package com.garrolor.dt.autodetection;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This class aims to be called from different plugins and their respective
 * CommDevices to construct a new CommDeviceSetting list from the found devices
 */
@SuppressWarnings("javadoc")
public interface DeviceDetectionCallable extends Callable<List<CommDeviceSetting>> {
	/**
	 * Can be queried independently of call(), whose result is the list of found comm device
	 * settings.
	 */
	public boolean isRunning();
}
