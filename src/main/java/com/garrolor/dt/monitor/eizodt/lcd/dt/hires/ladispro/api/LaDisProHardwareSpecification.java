/*
 * Hardware specification for LaDisPro monitors, built from a raw long by the base class, whose
 * shared check also answers the backlight-direction query.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHardwareSpecification;

public class LaDisProHardwareSpecification extends AbstractHardwareSpecification {

    protected LaDisProHardwareSpecification(final long rawData) {
        super(rawData);
    }
    
    @Override
    public final boolean isPositiveBacklightRegulationDirectionAvailable() {
        return doIsPositiveBacklightRegulationDirectionAvailable();
    }
}
