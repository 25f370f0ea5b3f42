/*
 * JPA entity holding the persisted setting for an Smd21516. Its constructor binds it to that
 * device class.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21516;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api.AbstractSmd2151xSetting;

import javax.persistence.Entity;

/**
 * Setting class for {@link Smd21516}.
 * 
 * 
 */
@Entity
public final class Smd21516Setting extends AbstractSmd2151xSetting {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Standard constructor.
     * 
     */
    public Smd21516Setting() {
        // Passes Smd21516 as the device class to the base setting.
        super(Smd21516.class);
    }

}
