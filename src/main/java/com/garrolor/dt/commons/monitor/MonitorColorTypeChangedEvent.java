/*
 * Event holding one ColorType, fixed by the constructor and returned by getMonitorColorType; a
 * null argument is stored as given.
 */
package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.event.Event;

public class MonitorColorTypeChangedEvent implements Event {
    private final ColorType monitorColorType;

    public MonitorColorTypeChangedEvent(final ColorType monitorColorType) {
        this.monitorColorType = monitorColorType;
    }

    public final ColorType getMonitorColorType() {
        return this.monitorColorType;
    }
}
