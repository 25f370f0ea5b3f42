/*
 * Exposes the board version and whether optional hardware features, such as a fan controller or a
 * second backlight sensor, are present.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public interface HardwareSpecification
{
    public long getBoardVersion();

    public boolean isFanControllerAvailable();

    public boolean isPositiveBacklightRegulationDirectionAvailable();

    public boolean isSecondBacklightSensorAvailable();

    public boolean isStore2Luts();
}
