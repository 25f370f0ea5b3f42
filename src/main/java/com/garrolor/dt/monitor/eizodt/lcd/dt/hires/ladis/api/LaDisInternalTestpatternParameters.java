package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

/**
 * Parameter set for one internal test pattern. These are the values of the parameter map.
 */
public interface LaDisInternalTestpatternParameters {

    /**
     * Convert the parameter instance into a byte array.
     * 
     * @return The byte array representation of the parameters.
     */
    public byte[] toByteArray();
}
