/*
 * Stands in for a RevE display and works out which concrete setting the connected hardware calls
 * for. detect() derives the display type from the capabilities the base class reports, reads the
 * firmware type label from the version provider, picks an SE215, SE216 or SE217 setting and copies
 * the bus address onto it. The class also declares itself a replacement for any RevE display
 * driver, so it can take the place of SE215, SE216 or SE217.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2_2DisplayType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215.SE215Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216.SE216Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217.SE217Setting;

public class DummyRevEDisplay extends AbstractRevEDisplay implements DummyCommDevice {
    
    public DummyRevEDisplay(DummyRevEDisplaySetting commDeviceSetting) {
        super(commDeviceSetting);
    }
    
    @Override
    public final CommDeviceSetting detect() throws ResourceException {
        // Each switch branch either assigns a setting or throws, so setting is non-null by the
        // time the bus address is copied.
        BusMonitorSetting setting = null;
        PixwareSdk2_2DisplayType type = PixwareSdk2_2DisplayType.fromCapabilities(getDisplayCapabilities());
        String firmwareType = getVersionProvider().getVersion(MonitorComponent.FIRMWARE_TYPE).getLabel();
        
        switch (type) {
            case SE215:
                if (firmwareType.equals("1.08") || firmwareType.equals("2.07")
                        || firmwareType.equals("5.05"))
                    setting = new SE217Setting();
                else
                    setting = new SE215Setting();
                
                break;
            case SE216:
                setting = new SE216Setting();
                break;
            // Any other reported type, SE217 included, fails here, so the firmware check below
            // never applies to it.
            default:
                    throw new ResourceException(String.format("Unknown type for RevE: %s", type));
        }
        
        // These firmware versions identify an SE217 whatever type was reported
        if (firmwareType.equals("1.08") || firmwareType.equals("2.07")
                || firmwareType.equals("5.05"))
            setting = new SE217Setting();
        
        setting.setBusAddress(getBusAddress());
        return setting;
    }

    @Override
    public final String getDefaultDeviceType() {
        return "Pixware SDK2.2 RevE Display Dummy";
    }

    @Override
    public final boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceClass) {
        // True for AbstractRevEDisplay and every subclass of it, such as SE215, SE216 and SE217.
        return AbstractRevEDisplay.class.isAssignableFrom(commDeviceClass);
    }

    @Override
    protected final PixwareSdk2_2DisplayType[] getExpectedTypes() {
        return new PixwareSdk2_2DisplayType[] {
            PixwareSdk2_2DisplayType.SE215,
            PixwareSdk2_2DisplayType.SE216
        };
    }
    
}
