package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.dummy;

import com.garrolor.dt.commdevice.api.DummyCommDeviceSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.AbstractDalMonitorSetting;

/**
 * Dummy cofiguration for {@link DummyDal}.
 *
 * @see DummyDal
 * @see DummyCommDeviceSetting
 *
 */
public final class DummyDalSetting extends AbstractDalMonitorSetting implements DummyCommDeviceSetting {

    /** Serial version id */
    private static final long serialVersionUID = 1L;

    /** Constructor. */
    public DummyDalSetting() {
        // Binds this setting to DummyDal as the device class it configures.
        super(DummyDal.class);
    }
}
