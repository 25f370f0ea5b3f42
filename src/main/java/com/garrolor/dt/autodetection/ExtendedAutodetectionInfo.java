/*
 * Holds the settings for one autodetection run in a mutable bean: refining info, the comm device
 * classes to check, settings to ignore, setting containers, an expected device count and a
 * timeout. Getters return the stored references as they are. Object fields stay null and the two
 * ints stay 0 until a setter runs. All three ignore setters write the same field, so whichever
 * runs last wins.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ExtendedAutodetectionInfo {

	private AutodetectionRefiningInfo autodetectionRefiningInfo;

	private Collection<? extends Class<? extends CommDeviceSetting>> commDeviceClassesToCheck;

	private List<CommDeviceSetting> commDeviceSettingsToIgnore;

	private List<CommSettingContainer> commSettingContainers;

	private int expectedDeviceCount;

	private int timeoutMs;

	public final AutodetectionRefiningInfo getAutodetectionRefiningInfo() {
		return autodetectionRefiningInfo;
	}

	public final Collection<? extends Class<? extends CommDeviceSetting>> getCommDeviceClassesToCheck() {
		return commDeviceClassesToCheck;
	}

	public final List<CommDeviceSetting> getCommDeviceSettingsToIgnore() {
		return commDeviceSettingsToIgnore;
	}

	public final List<CommSettingContainer> getCommSettingContainers() {
		return commSettingContainers;
	}

	public final int getExpectedDeviceCount() {
		return expectedDeviceCount;
	}

	public final int getTimeoutMs() {
		return timeoutMs;
	}

	public final void setAutodetectionRefiningInfo(
			AutodetectionRefiningInfo autodetectionRefiningInfo) {
		this.autodetectionRefiningInfo = autodetectionRefiningInfo;
	}

	public final void setCommDeviceClassesToCheck(
			Collection<? extends Class<? extends CommDeviceSetting>> commDeviceClassesToCheck) {
		this.commDeviceClassesToCheck = commDeviceClassesToCheck;
	}

	/**
	 * Stores the caller's list itself, so the caller's later changes show through the getter.
	 */
	public final void setCommDeviceSettingsToIgnore(
			List<CommDeviceSetting> commDeviceSettingsToIgnore) {
		this.commDeviceSettingsToIgnore = commDeviceSettingsToIgnore;
	}

	public final void setCommSettingContainers(List<CommSettingContainer> commSettingContainers) {
		this.commSettingContainers = commSettingContainers;
	}

	public final void setExpectedDeviceCount(int expectedDeviceCount) {
		this.expectedDeviceCount = expectedDeviceCount;
	}

	/**
	 * Copies the measurement-device settings into a new ArrayList. This replaces any list set
	 * before, and later changes to the argument are not seen.
	 */
	public final void setMDevSettingsToIgnore(
			List<MeasurementDeviceSetting> mdevSettingsToIgnore) {
		this.commDeviceSettingsToIgnore = new ArrayList<>(mdevSettingsToIgnore);
	}

	/**
	 * Copies into a new LinkedList and replaces the shared ignore list, just as
	 * setMDevSettingsToIgnore does.
	 */
	public final void setMonitorSettingsToIgnore(
			Collection<? extends MonitorSetting> monitorSettingsToIgnore) {
		this.commDeviceSettingsToIgnore = new LinkedList<>(
				monitorSettingsToIgnore);
	}

	public final void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
}
