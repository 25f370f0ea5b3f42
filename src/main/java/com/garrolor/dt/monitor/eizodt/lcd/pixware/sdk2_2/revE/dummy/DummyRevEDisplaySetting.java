/*
 * Setting for the dummy RevE display: its constructor hands DummyRevEDisplay.class to the base
 * setting, and it carries the dummy setting marker interface.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy;

import com.garrolor.dt.commdevice.api.DummyCommDeviceSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplaySetting;

public final class DummyRevEDisplaySetting extends AbstractRevEDisplaySetting implements DummyCommDeviceSetting {
    
    private static final long serialVersionUID = 1L;

    public DummyRevEDisplaySetting() {
        super(DummyRevEDisplay.class);
    }

}
