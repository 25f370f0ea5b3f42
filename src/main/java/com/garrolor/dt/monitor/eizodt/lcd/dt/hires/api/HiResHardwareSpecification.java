/*
 * Hardware specification built from a raw value and a firmware version, where the firmware version
 * overrides one feature flag.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public class HiResHardwareSpecification extends AbstractHardwareSpecification
{
    private final int firmwareVersion;

    public HiResHardwareSpecification(
        final int rawData,
        final int firmwareVersion)
    {
        super(rawData);
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public final boolean isPositiveBacklightRegulationDirectionAvailable()
    {
        // Firmware versions below 5, such as 4, always report the positive direction as available.
        // From version 5 on, the inherited raw-data check decides.
        if (this.firmwareVersion < 5)
        {
            return true;
        }
        else
        {
            return doIsPositiveBacklightRegulationDirectionAvailable();
        }
    }

}
