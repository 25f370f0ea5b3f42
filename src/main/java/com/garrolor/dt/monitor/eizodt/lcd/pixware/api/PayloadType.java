/*
 * Exposes a payload kind as a single byte value.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

public interface PayloadType
{
  byte getByteValue();
}
