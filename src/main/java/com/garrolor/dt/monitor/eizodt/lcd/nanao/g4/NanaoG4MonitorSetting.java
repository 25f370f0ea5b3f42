/*
 * Persisted setting that binds the G4 monitor class. It passes any given comm setting through
 * unchanged and supplies none of its own.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g4;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoMonitorSetting;

import javax.persistence.Entity;

/**
 * Monitor setting for NANAO G4 calibration monitors.
 */
@Entity
public final class NanaoG4MonitorSetting extends AbstractNanaoMonitorSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a setting instance.
     */
    public NanaoG4MonitorSetting() {
        // Passing NanaoG4Lcd.class ties this setting to that monitor type.
        super(NanaoG4Lcd.class);
    }

    @Override
    protected final CommSetting adaptCommSetting(CommSetting commPortSetting) {
        return commPortSetting;
    }

    @Override
    protected final CommSetting createProvidedCommPortSetting() {
        return null;
    }
}
