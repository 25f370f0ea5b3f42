/*
 * JPA entity holding the settings of an SE215 display; the no-argument constructor JPA needs
 * passes SE215.class to the base setting.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplaySetting;

import javax.persistence.Entity;

@Entity
public final class SE215Setting extends AbstractRevEDisplaySetting {

    private static final long serialVersionUID = 1L;
    
    public SE215Setting() {
        super(SE215.class);
    }
    
}
