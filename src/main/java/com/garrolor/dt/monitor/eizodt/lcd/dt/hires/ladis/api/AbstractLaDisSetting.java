package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

/**
 * Base class for LaDis settings.
 * 
 */
public abstract class AbstractLaDisSetting extends AbstractHiresSetting {

    /**
     * Fixed serial version. Changing it makes previously serialized settings unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param commDeviceClass
     *            The DT-LCD Monitor class.
     */
    public AbstractLaDisSetting(final Class<? extends AbstractLaDis> commDeviceClass) {
        super(commDeviceClass);
    }
}
