package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serial port factory for Mac. The current implementation does not detect any ports and always returns the
 * empty list.
 * 
 */
public class MacOsXSerialPortFactory extends AbstractSerialPortFactory {

  /**
   * Constructor.
   */
  protected MacOsXSerialPortFactory() {
    // nothing to do!
  }

  @Override
  protected final List<String> detectAvailableSerialPortNames() {
    // Logs a warning on every call and returns a new empty list, so getAvailableCommSettings is
    // always empty on Mac.
    LogHelper.warn(this, "MacOsXSerialPortFactory#detectAvailableSerialPortNames is implemented empty!");
    List<String> portNames = new ArrayList<String>();
    return portNames;
  }
}
