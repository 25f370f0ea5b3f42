/*
 * Prepares a byte message for a transport by adding a transport-specific header.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

public interface HiResCommAdapter
{
    byte[] appendHeader(byte[] data);

}
