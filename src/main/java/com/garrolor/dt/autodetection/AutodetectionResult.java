package com.garrolor.dt.autodetection;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.manager.MeasurementDeviceManagerBean;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides the result of an autodetection run, basically consisting of a number of {@link MeasurementDeviceSetting} and
 * {@link MonitorSetting} elements.
 * 
 */
public class AutodetectionResult implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /** Elapsed detection time. */
    private long elapsedDetectionTime;

    /** List of found measurement devices. */
    private List<MeasurementDeviceSetting> foundMDevs;

    /** List of found {@link MonitorSetting}.*/
    private List<MonitorSetting> foundMonitors;

    /** The monitor-display mapping information. */
    private MappingInfo mappingInfo;

    /** Status of detection observer. */
    private DetectionObserverStatus status;

    /**
     * Initializes a new instance of this class with empty settings.
     */
    public AutodetectionResult() {

    }

    /**
     * Initializes a new instance of this class based on the given {@link CommDeviceSetting} list and the given status.
     * @param someDeviceSettings Some {@link CommDeviceSetting} list.
     * @param newStatus Detection observer status.
     * @param elapsedDetectTime elapsed detection time.
     */
    public AutodetectionResult(final List<CommDeviceSetting> someDeviceSettings, final DetectionObserverStatus newStatus,
            final long elapsedDetectTime) {
        // set() builds both lists from the given settings; status and elapsed time are stored as
        // passed.
        super();
        set(someDeviceSettings);
        elapsedDetectionTime = elapsedDetectTime;
        status = newStatus;
    }

    /**
     * Combines two AutodetectionResult-instances into one.
     * @param autodetectionResult AutodetectionResult to add from.
     */
    public final void add(final AutodetectionResult autodetectionResult) {

        // Entries are appended without a duplicate check, so merging the same result twice lists
        // each device twice. Mapping info and status of the other result are not merged.
        getFoundMDevs().addAll(autodetectionResult.getFoundMDevs());
        getFoundMonitors().addAll(autodetectionResult.getFoundMonitors());

        // Elapsed times add up: merging a 1200 ms result into a 300 ms result gives 1500 ms.
        elapsedDetectionTime += autodetectionResult.getElapsedDetectionTime();

    }

    /**
     * Adds the given device setting to the appropriate list.
     * @param deviceSettingCandidate Given device setting.
     */
    public final void add(final CommDeviceSetting deviceSettingCandidate) {

        // A setting that is both a MonitorSetting and a MeasurementDeviceSetting goes only to the
        // monitor list, since that check comes first. Any other type, and null, throws.
        if (deviceSettingCandidate instanceof MonitorSetting) {
            getFoundMonitors().add((MonitorSetting) deviceSettingCandidate);
        } else if (deviceSettingCandidate instanceof MeasurementDeviceSetting) {
            getFoundMDevs().add((MeasurementDeviceSetting) deviceSettingCandidate);
        } else {
            throw new RuntimeException("unknown DeviceDetting class.");
        }

    }

    /**
     * Adds all given settings to the appropriate list.
     * @param someDeviceSettings List of device settings to add.
     */
    public final void add(final List<CommDeviceSetting> someDeviceSettings) {

        // A null list throws NullPointerException. An unknown element type throws part-way
        // through, and the elements before it stay added.
        for (CommDeviceSetting commDeviceSetting : someDeviceSettings) {

            add(commDeviceSetting);
        }

    }

    /**
     * Calculates the number of found comm devices (monitors and mdevs).
     * @return The number of found comm devices (monitors and mdevs).
     */
    public final int getCommDeviceCount() {

        // Offline monitors are not counted here, so this can be smaller than getMonitorCount() +
        // getMDevCount().
        return getCommMonitorCount() + getMDevCount();

    }

    /**
     * Calculates the number of found comm monitors.
     * @return The number of found comm monitors.
     */
    public final int getCommMonitorCount() {

        int retval = 0;
        for (MonitorSetting monitorSetting : getFoundMonitors()) {
            // Offline monitor settings stay in the list but do not count as comm monitors.
            if (!(monitorSetting instanceof OfflineMonitorSetting)) {
                retval++;
            }
        }
        return retval;

    }

    /**
     * Returns the elapsed detection time.
     * @return The elapsed detection time.
     */
    public final long getElapsedDetectionTime() {

        return elapsedDetectionTime;

    }

    /**
     * Returns the found measurement devices list.
     * @return The found measurement devices list.
     */
    public final List<MeasurementDeviceSetting> getFoundMDevs() {

        // Lazy creation means this getter never returns null, including after set() cleared the
        // field. The live list is returned, so callers change this result directly.
        if (foundMDevs == null) {
            foundMDevs = new ArrayList<>();
        }
        return foundMDevs;

    }

    /**
     * Returns the found monitors list.
     * @return The found monitors list.
     */
    public final Collection<MonitorSetting> getFoundMonitors() {

        // The live collection is returned, and add(), remove() and the blacklist filter change it
        // in place.
        if (foundMonitors == null) {
            foundMonitors = new ArrayList<>();
        }
        return foundMonitors;

    }

    /**
     * Returns the monitor-mdev mapping info if available.
     * @return The monitor-mdev mapping info if available.
     */
    public final MappingInfo getMappingInfo() {

        // A fresh empty MappingInfo is created when none was set, including after
        // setMappingInfo(null).
        if (mappingInfo == null) {
            mappingInfo = new MappingInfo();
        }
        return mappingInfo;

    }

    /**
     * Returns the number of found measurement devices.
     * @return Found measurement device count.
     */
    public final int getMDevCount() {

        return getFoundMDevs().size();

    }

    /**
     * Returns the number of found monitors.
     * @return Found monitor count.
     */
    public final int getMonitorCount() {

        return getFoundMonitors().size();

    }

    /**
     * Returns the status of detection observer.
     * @return status of the detection observer.
     */
    public final DetectionObserverStatus getStatus() {

        return status;

    }

    /**
     * Returns true if there is at least one unmapped display left , false otherwise.
     * @return true if there is at least one unmapped display left , false otherwise.
     */
    public final boolean isAtLeastOneUnmappedDisplayLeft() {

        return getMappingInfo().getAvailableScreenParameters().size() > 0;

    }

    /**
     * Returns true if there is at least one unmapped monitor left , false otherwise.
     * @return true if there is at least one unmapped monitor left , false otherwise.
     */
    public final boolean isAtLeastOneUnmappedMonitorLeft() {

        return getMappingInfo().getMonitorSettingCount() > 0;

    }

    /**
     * Removes a given setting from the appropriate setting list.
     * @param deviceSettingCandidate Candidate to be removed.
     */
    public final void remove(final CommDeviceSetting deviceSettingCandidate) {

        if (deviceSettingCandidate instanceof MonitorSetting) {
            // Only the first equal entry is removed. An unknown type, or null, throws just as in
            // add().
            getFoundMonitors().remove(deviceSettingCandidate);
        } else if (deviceSettingCandidate instanceof MeasurementDeviceSetting) {
            getFoundMDevs().remove(deviceSettingCandidate);
        } else {
            throw new RuntimeException("unknown DeviceDetting class.");
        }

    }

    /**
     * Removes blacklisted measurement devices.
     */
    public final void removeBlacklistedMeasurementDevices() {

        // Matching uses the exact runtime class, so subclasses of a blacklisted class are kept.
        List<Class<? extends MeasurementDeviceSetting>> blacklist = MeasurementDeviceManagerBean.getInstance().getBlacklist();

        // Removing through the iterator filters the list in place without a
        // ConcurrentModificationException.
        Iterator<MeasurementDeviceSetting> iterator = getFoundMDevs().iterator();
        while (iterator.hasNext()) {
            MeasurementDeviceSetting next = iterator.next();
            if (blacklist.contains(next.getClass())) {
                iterator.remove();
            }
        }

    }

    /**
     * Removes blacklisted monitors.
     */
    public final void removeBlacklistedMonitors() {

        List<Class<? extends MonitorSetting>> blacklist = MonitorManagerBean.getInstance().getBlacklist();

        Iterator<MonitorSetting> iterator = getFoundMonitors().iterator();
        while (iterator.hasNext()) {
            MonitorSetting next = iterator.next();
            if (blacklist.contains(next.getClass())) {
                iterator.remove();
            }
        }

    }

    /**
     * Resets this instance to the device settings given.
     * @param someDeviceSettings The new settings.
     */
    public final void set(final List<CommDeviceSetting> someDeviceSettings) {

        // Clearing both fields first makes add() start from new empty lists, so this replaces the
        // contents rather than appending. Status, elapsed time and mapping info are kept.
        foundMonitors = null;
        foundMDevs = null;

        add(someDeviceSettings);

    }

    /**
     * Sets the elapsed detection time.
     * @param elapsedDetectionTime The elapsed detection time.
     */
    public final void setElapsedDetectionTime(final long elapsedDetectionTime) {

        this.elapsedDetectionTime = elapsedDetectionTime;

    }

    /**
     * Sets the monitor-display mapping info.
     * @param someMappingInfo The monitor-display mapping info.
     */
    public final void setMappingInfo(final MappingInfo someMappingInfo) {

        mappingInfo = someMappingInfo;

    }

    /**
     * Sets the found monitor settings.
     * @param newMonitors Found monitor settings.
     */
    public final void setMonitors(final Collection<MonitorSetting> newMonitors) {

        // The settings are copied into a LinkedList, so later changes to the caller's collection
        // do not show here. A null collection throws.
        foundMonitors = new LinkedList<>(newMonitors);

    }

    /**
     * Returns useful information about the found device settings.
     * @return useful information about the found device settings.
     */
    @Override
    public final String toString() {

        StringBuilder resultStringBuilder = new StringBuilder();

        resultStringBuilder.append("elapsed time: " + getElapsedDetectionTime() + " ms." + "\n");
        // These counts include offline monitors, unlike getCommMonitorCount(). A count of 1 gives
        // "1 monitor" and 2 gives "2 monitors".
        resultStringBuilder.append(getMonitorCount() + " monitor" + (getMonitorCount() == 1 ? "" : "s") + " and ");
        resultStringBuilder.append(getMDevCount() + " mdev" + (getMDevCount() == 1 ? "" : "s") + " have been found.\n");

        resultStringBuilder.append("found devices:\n");
        for (MonitorSetting deviceSetting : getFoundMonitors()) {
            resultStringBuilder.append(deviceSetting.toString() + "\n");
        }
        for (MeasurementDeviceSetting deviceSetting : getFoundMDevs()) {
            resultStringBuilder.append(deviceSetting.toString() + "\n");
        }

        return resultStringBuilder.toString();

    }

}
