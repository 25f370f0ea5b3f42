package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.api.LutStorageManager;

/**
 * Default LUT storage manager for the DAL monitor.
 */
public class DalLutStorageManager extends LutStorageManager<DalMonitor> {
  
  /**
   * Instantiates a default storage manager for the DAL monitor.
   * 
   * @param lcdMonitor is the monitor where to distribute the storage space in it.
   */
  protected DalLutStorageManager(final DalMonitor lcdMonitor) {
    super(lcdMonitor);
  }

  @Override
  protected final long validateHighestUsedLutPosition(final long maxLutPosition) {
    return maxLutPosition;
  }
}
