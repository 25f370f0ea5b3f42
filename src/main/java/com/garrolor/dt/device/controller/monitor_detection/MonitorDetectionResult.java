package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.autodetection.DetectionObserverStatus;
import com.garrolor.dt.autodetection.MappingInfo;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * contains the result of the complete detection process: the found monitors, the elapsed detection time,
 * the mapping info and the mapped status of the monitors.
 */
public class MonitorDetectionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * time took to do complete detection sequence
     */
    private long elapsedDetectionTime;
    /**
     * Monitors found by the detection
     */
    private List<MonitorSetting> foundMonitors;

    /**
     * Mapping info
     */
    private MappingInfo mappingInfo;

    /**
     * storage for monitor mapped status
     */
    private HashMap<MonitorSetting, Boolean> monitorMappedMap = new HashMap<>();

    public MonitorDetectionResult() {
    }

    /**
     * Every setting must be a MonitorSetting, otherwise set() throws RuntimeException.
     */
    public MonitorDetectionResult(List<CommDeviceSetting> commDeviceSettings,
                                  DetectionObserverStatus detectionObserverStatus, long elapsedDetectionTime) {
        set(commDeviceSettings);
        setElapsedDetectionTime(elapsedDetectionTime);
    }

    /**
     * Adds the contents of another DetectionResult object to this object.
     *
     * @param another
     */
    public final void add(MonitorDetectionResult another) {
        // Appends without removing duplicates, and sums the times, e.g. 1200 + 800 = 2000. Mapped
        // flags are not taken from the other result.
        getFoundMonitors().addAll(another.getFoundMonitors());
        this.elapsedDetectionTime += another.getElapsedDetectionTime();
        // TODO merge mapping info too - or do not use mapping info here...
    }

    /**
     * adds DeviceSettings to this object. works only for MonitorClasses
     *
     * @param commDeviceSetting to add
     */
    public final void add(CommDeviceSetting commDeviceSetting) {
        // Only MonitorSetting instances are kept. Any other type, including null, throws
        // RuntimeException.
        if (commDeviceSetting instanceof MonitorSetting) {
            getFoundMonitors().add((MonitorSetting) commDeviceSetting);
        }
        else
        {
            throw new RuntimeException("unknown DeviceDetting class.");
         }
    }

    /**
     * adds a collection of settings
     *
     * @param commDeviceSettings toadd
     */
    public final void add(List<CommDeviceSetting> commDeviceSettings) {
        // Settings are added in list order. If one throws, the settings before it remain added.
        for (CommDeviceSetting commDeviceSetting : commDeviceSettings) {
            this.add(commDeviceSetting);
        }
    }

    /**
     *
     * @return elapsedDetectionTime elapsedDetectionTime
     */
    public final long getElapsedDetectionTime() {
        return elapsedDetectionTime;
    }

    /**
     *
     * @return foundMonitors found monitors
     */
    public final Collection<MonitorSetting> getFoundMonitors() {
        // Created on first access, so this never returns null.
        if (foundMonitors == null) {
            foundMonitors = new ArrayList<MonitorSetting>();
        }
        return foundMonitors;
    }

    /**
     *
     * @return mappingInfo mapping info
     */
    public final MappingInfo getMappingInfo() {
        if (this.mappingInfo == null) {
            this.mappingInfo = new MappingInfo();
        }
        return this.mappingInfo;
    }

    /**
     *
     * @return monitor count monitor count in result
     */
    public final int getMonitorCount() {
        return getFoundMonitors().size();
    }

    /**
     * removes the blacklisted monitors
     */
    public final void removeBlacklistedMonitors() {
        // Matches the exact runtime class. An instance of a subclass of a blacklisted class is
        // kept.
        List<Class<? extends MonitorSetting>> blacklistedMonitorSettings = MonitorManagerBean.getInstance()
            .getBlacklist();
        // The iterator's remove is used so entries can be dropped while iterating without a
        // ConcurrentModificationException.
        Iterator<MonitorSetting> iterator = getFoundMonitors().iterator();
        while (iterator.hasNext()) {
            final MonitorSetting  monitorSetting = iterator.next();
            if (blacklistedMonitorSettings.contains(monitorSetting.getClass())) {
                iterator.remove();
            }
        }
    }

    /**
     * sets deviceSettings, replacing the found monitors.
     *
     * @param commDeviceSettings Settings to set
     */
    public final void set(List<CommDeviceSetting> commDeviceSettings) {
        // Setting the field to null makes getFoundMonitors create a fresh list. A list obtained
        // earlier by a caller is therefore left unchanged. Mapped flags are kept.
        foundMonitors = null;
        add(commDeviceSettings);
    }

    /**
     *
     * @param elapsedDetectionTime time elapsed for detection
     */
    public final void setElapsedDetectionTime(long elapsedDetectionTime) {
        this.elapsedDetectionTime = elapsedDetectionTime;
    }

    /**
     *
     * @param mappingInfo mappingInfo to set
     */
    public final void setMappingInfo(MappingInfo mappingInfo) {
        this.mappingInfo = mappingInfo;
    }

    /**
     * sets monitor settings for result
     *
     * @param monitorSettings to add
     */
    public final void setMonitors(Collection<MonitorSetting> monitorSettings) {
        // Copies the given collection. A null argument throws NullPointerException.
        this.foundMonitors = new ArrayList<MonitorSetting>(monitorSettings);
    }

    public final boolean isAlreadyMapped(MonitorSetting oldSetting)
    {
        // Uses getFoundMonitors(), so a result without monitors simply yields false.
        final Iterator<MonitorSetting> iterator = getFoundMonitors().iterator();
        
        while (iterator.hasNext())
        {
            final MonitorSetting monitorSetting = iterator.next();
            if (monitorSetting.equals(oldSetting))
            {
                // A monitor that was found but never marked by setMapped has no entry in the map,
                // so the result is false.
                final Boolean result = monitorMappedMap.get(oldSetting);
                return result != null ? result.booleanValue() : false;
            }
        }
        // setting not found.
        return false;
    }

    /**
     * marks all found monitors as mapped
     */
    public final void setMapped()
    {
        // Like isAlreadyMapped, uses getFoundMonitors(). Flags are keyed by
        // each setting's equals/hashCode.
        final Iterator<MonitorSetting> iterator = getFoundMonitors().iterator();
        while (iterator.hasNext())
        {
            final MonitorSetting monitorSetting = iterator.next();
            monitorMappedMap.put(monitorSetting, Boolean.valueOf(true));
        }
    }
    
}
