/*
 * Event listing the comm device settings whose configuration changed. The varargs constructor
 * wraps the array with Arrays.asList, giving a fixed-size list backed by that array. The getter
 * returns the stored collection itself.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.Event;

import java.util.Arrays;
import java.util.Collection;

public class ConfiguredCommDevicesChangedEvent implements Event {

    private final Collection<CommDeviceSetting> changedCommDeviceSettings;

    public ConfiguredCommDevicesChangedEvent(Collection<CommDeviceSetting> changedCommDeviceSettings) {
        this.changedCommDeviceSettings = changedCommDeviceSettings;
    }

    public ConfiguredCommDevicesChangedEvent(CommDeviceSetting... changedCommDeviceSettings) {
        this(Arrays.asList(changedCommDeviceSettings));
    }

    public final Collection<CommDeviceSetting> getChangedCommDeviceSettings() {
        return this.changedCommDeviceSettings;
    }

}
