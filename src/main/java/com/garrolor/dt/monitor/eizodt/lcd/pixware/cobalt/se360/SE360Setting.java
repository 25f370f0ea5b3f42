/*
 * Persistent entity settings for an SE360 that tie the SE360 class to the setting base and use a
 * DDC byte delay of 0.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplaySetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class SE360Setting extends AbstractPixwareCobaltDisplaySetting {

    private static final long serialVersionUID = 1L;

    public SE360Setting() {
        super(SE360.class);
    }

    @Override
    @Transient
    protected final int getDdcByteDelay() {
        return 0;
    }
}
