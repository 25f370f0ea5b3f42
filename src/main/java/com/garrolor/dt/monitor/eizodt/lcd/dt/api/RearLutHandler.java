/*
 * Declares program and write operations on a LUTBlock for rear LUT access, both of which can fail
 * with an IOException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.monitor.feature.LUTBlock;

import java.io.IOException;

/**
 * Interface for rear LUT access.
 */
public interface RearLutHandler {

  void program(LUTBlock block) throws IOException;

  void write(LUTBlock block) throws IOException;
}
