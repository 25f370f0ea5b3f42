/*
 * Mutable pair of the monitor and measurement device that createJobSettingList and each job
 * setting's createJob receive; the no-argument constructor leaves both null until the setters are
 * called.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;

public class DeviceContext {

	public DeviceContext() {}

	public DeviceContext(Monitor monitor, MeasurementDevice measurementDevice) {
		this.monitor = monitor;
		this.measurementDevice = measurementDevice;
	}

	public final MeasurementDevice getMeasurementDevice() {
		return measurementDevice;
	}

	public final Monitor getMonitor() {
		return monitor;
	}

	public final void setMeasurementDevice(MeasurementDevice measurementDevice) {
		this.measurementDevice = measurementDevice;
	}

	public final void setMonitor(Monitor monitor) {
		this.monitor = monitor;
	}


	private Monitor monitor;
	private MeasurementDevice measurementDevice;

}
