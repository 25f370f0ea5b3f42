/*
 * Event holding one MonitorTechnology, fixed by the constructor and returned by
 * getMonitorTechnology; it has no other state, and null is stored unchanged.
 */
package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.event.Event;

public class MonitorTechnologyChangedEvent implements Event {
    private final MonitorTechnology monitorTechnology;

    public MonitorTechnologyChangedEvent(final MonitorTechnology monitorTechnology) {
        this.monitorTechnology = monitorTechnology;
    }

    public final MonitorTechnology getMonitorTechnology() {
        return this.monitorTechnology;
    }
}
