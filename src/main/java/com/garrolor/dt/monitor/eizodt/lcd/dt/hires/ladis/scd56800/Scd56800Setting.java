package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDisSetting;

import javax.persistence.Entity;

/**
 * Device settings of the SCD56800 backend.
 */
@Entity
public class Scd56800Setting extends AbstractLaDisSetting
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a default setting of the SCD56800 backend.
     */
    public Scd56800Setting()
    {
        // Binds this setting to the Scd56800 backend class.
        super(Scd56800.class);
    }

    /**
     * Leaves the serial port setting unchanged.
     */
    @Override
    protected final void doAdaptSerialPortSetting(final SerialPortSetting setting)
    {
        // do nothing.
    }
}
