/*
 * JPA entity holding the settings of an SE216 display; the no-argument constructor JPA needs
 * passes SE216.class to the base setting.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplaySetting;

import javax.persistence.Entity;

@Entity
public final class SE216Setting extends AbstractRevEDisplaySetting{

    private static final long serialVersionUID = 1L;
    
    public SE216Setting() {
        super(SE216.class);
    }
    
}
