/*
 * JPA entity holding the settings of an SE217 display; DummyRevEDisplay.detect() returns it for
 * the listed firmware labels, and its constructor passes SE217.class to the base setting.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api.AbstractRevEDisplaySetting;

import javax.persistence.Entity;

@Entity
public class SE217Setting extends AbstractRevEDisplaySetting {

    private static final long serialVersionUID = 1L;
    
    public SE217Setting() {
        super(SE217.class);
    }
    
}
