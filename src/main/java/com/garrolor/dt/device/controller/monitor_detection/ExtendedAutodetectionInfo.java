package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.autodetection.CommSettingContainer;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * ExtendedAutodetectionInfo
 *
 *
 */
public class ExtendedAutodetectionInfo {

    private MonitorDetectionRefiningInfo _monitorDetectionRefiningInfo;
    private Collection<? extends Class<? extends CommDeviceSetting>> _commDeviceClassesToCheck;
    private List<CommDeviceSetting> _commDeviceSettingsToIgnore;
    private List<CommSettingContainer> _commSettingContainers;
    private int _expectedDeviceCount;
    private int _timeoutMs;

    /**
     * Returns autodetectionRefiningInfo.
     *
     * @return the autodetectionRefiningInfo
     */
    public final MonitorDetectionRefiningInfo getAutodetectionRefiningInfo() {
        return _monitorDetectionRefiningInfo;
    }

    /**
     * Returns commDeviceClassesToCheck.
     *
     * @return the commDeviceClassesToCheck
     */
    public final Collection<? extends Class<? extends CommDeviceSetting>> getCommDeviceClassesToCheck(){
        return _commDeviceClassesToCheck;
    }

    /**
     * Returns commDeviceSettingsToIgnore.
     *
     * @return the commDeviceSettingsToIgnore
     */
    public final List<CommDeviceSetting> getCommDeviceSettingsToIgnore() {
        return _commDeviceSettingsToIgnore;
    }

    /**
     * Returns commSettingContainers.
     *
     * @return the commSettingContainers
     */
    public final List<CommSettingContainer> getCommSettingContainers() {
        return _commSettingContainers;
    }

    /**
     * Returns expectedDeviceCount.
     *
     * @return the expectedDeviceCount
     */
    public final int getExpectedDeviceCount() {
        return _expectedDeviceCount;
    }

    /**
     * Returns timeoutMs.
     *
     * @return the timeoutMs
     */
    public final int getTimeoutMs() {
        return _timeoutMs;
    }

    /**
     * Sets autodetectionRefiningInfo.
     *
     * @param autodetectionRefiningInfo
     *            the autodetectionRefiningInfo to set
     */
    public final void setAutodetectionRefiningInfo(MonitorDetectionRefiningInfo autodetectionRefiningInfo) {
        this._monitorDetectionRefiningInfo = autodetectionRefiningInfo;
    }

    /**
     * Sets commDeviceClassesToCheck.
     *
     * @param commDeviceClassesToCheck
     *            the commDeviceClassesToCheck to set
     */
    public final void setCommDeviceClassesToCheck(Collection<? extends Class<? extends CommDeviceSetting>> commDeviceClassesToCheck) {
        // Stored as given, without a copy. Null is accepted.
        this._commDeviceClassesToCheck = commDeviceClassesToCheck;
    }

    /**
     * Sets commDeviceSettingsToIgnore.
     *
     * @param commDeviceSettingsToIgnore
     *            the commDeviceSettingsToIgnore to set
     */
    public final void setCommDeviceSettingsToIgnore(List<CommDeviceSetting> commDeviceSettingsToIgnore) {
        // Stores the caller's list without copying. The getter returns this same object, so
        // changes made through either side are shared.
        this._commDeviceSettingsToIgnore = commDeviceSettingsToIgnore;
    }

    /**
     * Sets commSettingContainers.
     *
     * @param commSettingContainers
     *            the commSettingContainers to set
     */
    public final void setCommSettingContainers(List<CommSettingContainer> commSettingContainers) {
        this._commSettingContainers = commSettingContainers;
    }

    /**
     * Sets expectedDeviceCount.
     *
     * @param expectedDeviceCount
     *            the expectedDeviceCount to set
     */
    public final void setExpectedDeviceCount(int expectedDeviceCount) {
        // No range check. Zero or negative counts are stored as they are.
        this._expectedDeviceCount = expectedDeviceCount;
    }

    /**
     * Sets mDevSettingsToIgnore. They replace the commDeviceSettingsToIgnore.
     *
     * @param mDevSettingsToIgnore
     *            the mDevSettingsToIgnore to set
     */
    public final void setMDevSettingsToIgnore(List<MeasurementDeviceSetting> mDevSettingsToIgnore) {
        // Copies the measurement device settings into a new ArrayList. The copy replaces any list
        // given to setCommDeviceSettingsToIgnore, so later changes to the caller's list do not
        // show here. A null argument throws NullPointerException.
        this._commDeviceSettingsToIgnore = new ArrayList<CommDeviceSetting>(mDevSettingsToIgnore);
    }

    /**
     * Sets monitorSettingsToIgnore. They replace the commDeviceSettingsToIgnore.
     *
     * @param monitorSettingsToIgnore
     *            the monitorSettingsToIgnore to set
     */
    public final void setMonitorSettingsToIgnore(Collection<? extends MonitorSetting> monitorSettingsToIgnore) {
        // Same replacement as setMDevSettingsToIgnore, but the copy is a LinkedList. Callers of
        // getCommDeviceSettingsToIgnore should rely only on the List interface.
        this._commDeviceSettingsToIgnore = new LinkedList<CommDeviceSetting>(monitorSettingsToIgnore);
    }

    /**
     * Sets timeoutMs.
     *
     * @param timeoutMs
     *            the timeoutMs to set
     */
    public final void setTimeoutMs(int timeoutMs) {
        // No range check. Zero or negative values are stored as they are.
        this._timeoutMs = timeoutMs;
    }

}
