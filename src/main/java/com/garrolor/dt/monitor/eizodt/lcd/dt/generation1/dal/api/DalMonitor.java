package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FlashedLutsMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Generation1Monitor;

/**
 * Joins generation-1 monitor access with flashed-LUT handling, and adds the firmware second-ACK
 * query.
 */
public interface DalMonitor extends Generation1Monitor, FlashedLutsMonitor {

  /**
   * Gets if the DAL monitor have a firmware without second ACK.
   *
   * @return true if the DAL monitor have a firmware without second ACK or an error has occurred
   *         when reading the firmware version, false if have a firmware with second ACK.
   */
  boolean hasFirmwareWithoutSecondAck();
}
