/*
 * Driver for RevE displays of type SE215, built from an SE215Setting; it reports "SE215" as its
 * default device type and expects only the SE215 display type, unlike the dummy, which accepts
 * SE215 and SE216.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2_2DisplayType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplay;

public class SE215 extends AbstractRevEDisplay {
    
    public SE215(SE215Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final String getDefaultDeviceType() {
        return "SE215";
    }

    @Override
    protected final PixwareSdk2_2DisplayType[] getExpectedTypes() {
        return new PixwareSdk2_2DisplayType[] {PixwareSdk2_2DisplayType.SE215};
    }
    
}
