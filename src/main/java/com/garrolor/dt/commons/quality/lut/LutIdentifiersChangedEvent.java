/*
 * Immutable event naming the monitor device whose LUT identifiers changed; the id is stored
 * unchecked and may be null.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.event.Event;

public class LutIdentifiersChangedEvent implements Event  {

    private final String monitorDeviceId;

    public LutIdentifiersChangedEvent(final String monitorDeviceId) {
        this.monitorDeviceId = monitorDeviceId;
    }

    public final String getMonitorDeviceId() {
        return monitorDeviceId;
    }
}
