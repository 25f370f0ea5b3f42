/*
 * A persisted entity holding DSC3012 settings; the constructor passes DSC3012.class to the base,
 * and createDevice builds a new DSC3012 bound to this setting on each call.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisProSetting;

import javax.persistence.Entity;

@Entity
public class DSC3012Setting extends AbstractLaDisProSetting {
    private static final long serialVersionUID = 1L;

    public DSC3012Setting() {
        super( DSC3012.class );
    }

    @Override
    public final CommDevice<?> createDevice() {
        return new DSC3012( this );
    }
}
