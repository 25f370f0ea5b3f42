/*
 * Settings for an SE161: it ties the SE161 class to the setting base, creates the display from
 * itself, and uses a DDC byte delay of 1.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplaySetting;

import javax.persistence.Transient;

public final class SE161Setting extends AbstractPixwareCobaltDisplaySetting {

    public SE161Setting() {
        super(SE161.class);
    } 

    @Override
    public final CommDevice<?> createDevice() {
        return new SE161(this);
    }

    @Override
    @Transient
    protected final int getDdcByteDelay() {
        return 1;
    }
}
