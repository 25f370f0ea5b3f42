package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import java.io.IOException;

/**
 * Interface for bitmap configurations.
 */
public interface BitmapConfiguration {
  /**
   * Creates Flash data out of the configuration
   * 
   * @return The Flash data
   * @throws IOException If an I/O error occurs.
   */
  byte[] createFlashData() throws IOException;
}
