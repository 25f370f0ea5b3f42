/*
 * Holds the choices for a monitor search: how many monitors to look for, which search kinds are
 * on, two timeouts, and the setting classes to detect on the bus and in general. createDefault and
 * setToDefaults fill every field from DefaultADParameters and from the monitor classes known to
 * MonitorManagerBean, while setToFullSearch starts from those defaults and then switches two
 * search flags on. The getters for the two class lists never return null and hand back the stored
 * list itself, so callers can add or remove classes in place. The HiRes USB flag and both timeouts
 * have no setters, so only setToDefaults changes them.
 */
package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200.SMD19200Setting;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  Refining Info to find monitors. defines which monitors to find
 */
public class MonitorDetectionRefiningInfo {

    /**
     * Stored as given by the setter; left null until a getter or setToDefaults fills it.
     */
    private List<Class<? extends BusMonitorSetting>> busMonitorClassesToDetect;
    private int monitorCountToDetect;
    private boolean searchForBusMonitorsEnabled;
    private boolean searchForHiResUSBMonitorsEnabled;
    private int busMonitorDetectionTimeout;
    private List<Class<? extends MonitorSetting>> monitorClassesToDetect;
    private  int monitorDetectionTimeout;
    /**
     * Switched on by setToFullSearch together with the bus monitor flag.
     */
    private boolean searchForAllMonitorsEnabled;

    /**
     *
     * @return default
     */
    public static MonitorDetectionRefiningInfo createDefault() {
        MonitorDetectionRefiningInfo mdri = new MonitorDetectionRefiningInfo();
        // Without this call every int field is 0, every flag false and both class lists null.
        mdri.setToDefaults();
        return mdri;
    }

    /**
     *
     * @return busMonitorClassesToDetect
     */
    public List<Class<? extends BusMonitorSetting>> getBusMonitorClassesToDetect() {
        // Lazy creation means a null passed to the setter turns into a fresh empty list on the
        // next get, and additions to that list stay in this object.
        if (this.busMonitorClassesToDetect == null) {
            this.busMonitorClassesToDetect = new ArrayList<Class<? extends BusMonitorSetting>>();
        }
        return this.busMonitorClassesToDetect;
    }

    /**
     *
     * @return busMonitorDetectionTimeout
     */
    public int getBusMonitorDetectionTimeout() {
        return busMonitorDetectionTimeout;
    }

    /**
     *
     * @return monitorClassesToDetect
     */
    public List<Class<? extends MonitorSetting>> getMonitorClassesToDetect() {
        // Same lazy rule as the bus list: null becomes a new empty list that this object keeps.
        if (monitorClassesToDetect == null) {
            monitorClassesToDetect = new ArrayList<Class<? extends MonitorSetting>>();
        }
        return monitorClassesToDetect;
    }

    /**
     *
     * @return monitorCountToDetect
     */
    public int getMonitorCountToDetect() {
        return monitorCountToDetect;
    }

    /**
     *
     * @return monitorDetectionTimeout
     */
    public int getMonitorDetectionTimeout() {
        return monitorDetectionTimeout;
    }

    /**
     *
     * @return true if searchForAllMonitorsEnabled
     */
    public boolean isSearchForAllMonitorsEnabled() {
        return searchForAllMonitorsEnabled;
    }

    /**
     *
     * @return searchForBusMonitorsEnabled
     */
    public boolean isSearchForBusMonitorsEnabled() {
        return searchForBusMonitorsEnabled;
    }

    /**
     *
     * @return searchForHiResUSBMonitorsEnabled
     */
    public boolean isSearchForHiResUSBMonitorsEnabled() {
        return searchForHiResUSBMonitorsEnabled;
    }

    /**
     * set busMonitorClassesToDetect
     *
     * @param busMonitorsToSearch Classes to set
     */
    public void setBusMonitorClassesToDetect(List<Class<? extends BusMonitorSetting>> busMonitorsToSearch) {
        this.busMonitorClassesToDetect = busMonitorsToSearch;
    }

    /**
     * set monitorClassesToDetect
     *
     * @param monitorClassesToDetect to set
     */
    public void setMonitorClassesToDetect(List<Class<? extends MonitorSetting>> monitorClassesToDetect) {
        this.monitorClassesToDetect = monitorClassesToDetect;
    }

    /**
     * set monitorCountToDetect
     *
     * @param countToDetect to set
     */
    public void setMonitorCountToDetect(int countToDetect) {
        this.monitorCountToDetect = countToDetect;
    }

    /**
     * set searchForAllMonitorsEnabled
     *
     * @param enable true for enabled
     */
    public void setSearchForAllMonitorsEnabled(boolean enable) {
        this.searchForAllMonitorsEnabled = enable;
    }

    /**
     * set searchForBusMonitorsEnabled
     *
     * @param enable true for enabled
     */
    public void setSearchForBusMonitorsEnabled(boolean enable) {
        this.searchForBusMonitorsEnabled = enable;
    }

    /**
     * Sets this object to default values.
     */
    public final void setToDefaults() {
        this.monitorCountToDetect = DefaultADParameters.getMonitorSearchCount();
        this.searchForBusMonitorsEnabled = DefaultADParameters.searchForSerialBusMonitors();
        this.searchForHiResUSBMonitorsEnabled = DefaultADParameters.searchForHiResUSBMonitors();
        this.busMonitorDetectionTimeout = DefaultADParameters.getBusMonitorDetectionTimeout();
        this.monitorDetectionTimeout = DefaultADParameters.getMonitorDetectionTimeout();
        this.searchForAllMonitorsEnabled = DefaultADParameters.searchForAllConnectedMonitors();
        this.setBusMonitorClassesToDetect(DefaultADParameters.getBusMonitorSettingClasses());
        // The list comes straight from MonitorManagerBean and is changed below;
        // List.remove(Object) drops only the first matching entry and does nothing if the class is
        // absent.
        List<Class<? extends MonitorSetting>> msClasses =
            MonitorManagerBean.getInstance().getKnownDeviceClasses(false, true);
        //exclude SMD19200Setting from the detection
        msClasses.remove(SMD19200Setting.class);
        this.setMonitorClassesToDetect(msClasses);
    }

    /**
     * sets the internal values to do a full search for all monitors.
     */
    public final void setToFullSearch() {
        // Defaults must come first, since setToDefaults would otherwise overwrite the two flags
        // set below; all other values stay at their defaults.
        setToDefaults();
        setSearchForAllMonitorsEnabled(true);
        setSearchForBusMonitorsEnabled(true);
    }

}
