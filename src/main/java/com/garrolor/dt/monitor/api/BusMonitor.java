package com.garrolor.dt.monitor.api;

/**
 * A {@link Monitor} that is connected to a Bus and can be configured to listen on a certain bus address.
 */
public interface BusMonitor extends Monitor {

  /**
   * Returns the bus address.
   * 
   * @return the bus address.
   */
  byte getBusAddress();

}
