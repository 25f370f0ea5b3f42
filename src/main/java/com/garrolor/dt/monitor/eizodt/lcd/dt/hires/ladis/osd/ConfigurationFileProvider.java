package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.osd;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface of a configuration file provider. This provider manages the configuration files
 * and ensures their accessibility by the different bitmap configurations.
 */
public interface ConfigurationFileProvider {
  /**
   * Gets the input stream for a specified file.
   * 
   * @param filename The filename of the file
   * @return The input stream of the file
   * @throws IOException If an I/O error occurs.
   */
  InputStream getFileInputStream(String filename) throws IOException;
}
