package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2130x;

import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitorSetting;

import javax.persistence.Entity;

/**
 * Comm device configuration for {@link SMD2130x}.
 *
 */
@Entity
public final class SMD2130xSetting extends AbstractDalMonitorSetting {

    /** Serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public SMD2130xSetting() {
        // Binds this persisted setting to SMD2130x as the device class it configures.
        super(SMD2130x.class);
    }
}
