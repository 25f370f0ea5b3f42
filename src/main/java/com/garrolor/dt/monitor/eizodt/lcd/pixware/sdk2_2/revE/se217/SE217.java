/*
 * Driver for RevE displays of type SE217, built from an SE217Setting and expecting only the SE217
 * display type. Unlike the SE215 and SE216 drivers, it overrides two backlight hooks: it reports
 * no fourth backlight sensor and builds its backlight as a PixwareBacklight over a read-writable
 * made from Boolean.FALSE.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217;

import com.garrolor.dt.commons.io.ReadWritableUtils;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2_2DisplayType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplay;

public class SE217 extends AbstractRevEDisplay {
    
    public SE217(SE217Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final String getDefaultDeviceType() {
        return "SE217";
    }
    
    @Override
    public final boolean hasBacklightSensor4() {
        return false;
    }

    @Override
    protected final Backlight createBacklight() {
        return new AbstractPixwareMonitor.PixwareBacklight(ReadWritableUtils.referenceReadWritable(Boolean.FALSE));
    }
    
    @Override
    protected final PixwareSdk2_2DisplayType[] getExpectedTypes() {
        return new PixwareSdk2_2DisplayType[]{PixwareSdk2_2DisplayType.SE217};
    }
    
}
