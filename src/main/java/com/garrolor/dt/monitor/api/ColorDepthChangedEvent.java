package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.event.Event;

/**
 * This event is fired if a ColorDepth of a {@link Monitor} has been changed successfully.
 */
public class ColorDepthChangedEvent implements Event {

  /**
   * The monitor is identified by its device id rather than by a reference. Both fields are stored
   * as given, without checks.
   */
  private final String deviceId;
  private final ColorDepth newColorDepth;

  public ColorDepthChangedEvent(final String deviceId, final ColorDepth newColorDepth) {
    this.deviceId = deviceId;
    this.newColorDepth = newColorDepth;
  }

  public final String getDeviceId() { return this.deviceId; }

  public final ColorDepth getNewColorDepth() { return this.newColorDepth; }

}
