package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

/**
 * Marker interface for all SMD2151x devices.
 */
public interface Smd2151x extends HiresLCD {
}
