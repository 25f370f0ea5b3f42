/*
 * Abstract JPA entity for settings of bus-connected monitors, adding a single-byte bus address to
 * what MonitorSetting holds.
 */
package com.garrolor.dt.monitor.api;

import javax.persistence.Entity;

@Entity
public abstract class BusMonitorSetting extends MonitorSetting {

  private static final long serialVersionUID = 1L;

  // setting
  private byte busAddress;

  /**
   * Subclasses pass the BusMonitor class these settings belong to.
   */
  protected BusMonitorSetting(final Class<? extends BusMonitor> deviceClass) {
    super(deviceClass);
  }

  public byte getBusAddress() {
    return this.busAddress;
  }

  public void setBusAddress(final byte busAddress) {
    this.busAddress = busAddress;
  }

  @Override
  public String toString() {
    return String.format("[%s, busAddress=%s]", super.toString(), this.busAddress);
  }

}
