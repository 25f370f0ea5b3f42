package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.event.Event;

/**
 * The Class CalibrationDataExtractedEvent.
 */
public class CalibrationDataExtractedEvent implements Event {

  /**
   * The monitor this event refers to, stored as given without a null check.
   */
  private final Monitor monitor;

  public CalibrationDataExtractedEvent(final Monitor monitor) {
    this.monitor = monitor;
  }

  /**
   * Returns the monitor.
   * 
   * @return the monitor.
   */
  public final Monitor getMonitor() {
    return this.monitor;
  }

}
