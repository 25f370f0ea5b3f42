/*
 * Driver for RevE displays of type SE216, built from an SE216Setting; it reports "SE216" as its
 * default device type and expects only the SE216 display type, unlike the dummy, which accepts
 * SE215 and SE216.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2_2DisplayType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplay;

public class SE216 extends AbstractRevEDisplay {
    
    public SE216(SE216Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final String getDefaultDeviceType() {
        return "SE216";
    }

    @Override
    protected final PixwareSdk2_2DisplayType[] getExpectedTypes() {
        return new PixwareSdk2_2DisplayType[] {PixwareSdk2_2DisplayType.SE216};
    }
    
}
