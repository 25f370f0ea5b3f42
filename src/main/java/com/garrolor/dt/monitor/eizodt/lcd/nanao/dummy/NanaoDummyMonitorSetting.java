/*
 * Persistent setting for the dummy monitor: it registers NanaoDummyLcd as its device class and
 * creates a NanaoDummyLcd bound to itself.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoDdcMonitorSetting;

import javax.persistence.Entity;

/**
 * Settings (POJO) for the {@link NanaoDummyLcd}.
 */
@Entity
public class NanaoDummyMonitorSetting extends AbstractNanaoDdcMonitorSetting {

	private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public NanaoDummyMonitorSetting() {
        super(NanaoDummyLcd.class);
    }

    @Override
    public final CommDevice<?> createDevice() {
        return new NanaoDummyLcd(this);
    }

    @Override
    protected final CommSetting createProvidedCommPortSetting() {
        // Returns null, so this setting supplies no communication port setting.
        return null;
    }
}
