package com.garrolor.dt.monitor.manager;

import com.garrolor.dt.commons.event.Event;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.List;

/**
 * Event that indicates available monitors have changed.
 */
public class ConfiguredMonitorsChangedEvent implements Event {

    private final List<MonitorSetting> monitorSettings;

    /**
     * Create event using a List of all currently configured {@link MonitorSetting MonitorSettings}.
     */
    public ConfiguredMonitorsChangedEvent(List<MonitorSetting> monitorSettings) {
        // The list is stored as given, not copied. Later changes made by the caller show through
        // getMonitorSettings.
        this.monitorSettings = monitorSettings;
    }

    public final List<MonitorSetting> getMonitorSettings() {
        return monitorSettings;
    }

}
