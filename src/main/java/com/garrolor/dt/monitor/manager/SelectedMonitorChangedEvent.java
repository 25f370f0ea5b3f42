/*
 * Event carrying one MonitorSetting, held in a final field set at construction and returned as is
 * by the getter. The constructor performs no null check.
 */
package com.garrolor.dt.monitor.manager;

import com.garrolor.dt.commons.event.Event;
import com.garrolor.dt.monitor.api.MonitorSetting;

/**
 * Event that indicates the current monitor changed.
 */
public class SelectedMonitorChangedEvent implements Event {

    private final MonitorSetting monitorSetting;

    public SelectedMonitorChangedEvent(MonitorSetting monitorSetting) {
        super();
        this.monitorSetting = monitorSetting;
    }

    public final MonitorSetting getMonitorSetting() {
        return this.monitorSetting;
    }
}
