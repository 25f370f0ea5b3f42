/*
 * Produces the byte form of a LaDis internal test pattern header.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

public interface LaDisInternalTestpatternHeader {

    public byte[] toByteArray();
}
