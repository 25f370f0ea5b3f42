/*
 * JPA entity setting that names SMD21500 as its monitor class; DummyDal.detect creates one when
 * the LCD_ID register identifies an SMD21500 panel.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x;

import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitorSetting;

import javax.persistence.Entity;

/**
 * Configuration object for {@link SMD21500}.
 *
 */
@Entity
public final class SMD21500Setting extends AbstractDalMonitorSetting {

    /** Serial version id */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public SMD21500Setting() {
        super(SMD21500.class);
    }
}
