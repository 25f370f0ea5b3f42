package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.Event;

/**
 * Event signalling that a {@link CommDevice} object has been created.
 */
public class CommDeviceCreatedEvent implements Event {

  /** The created CommDevice instance. */
  private final CommDevice<? extends CommDeviceSetting> commDevice;

  /**
   * Creates a new CommDeviceCreatedEvent instance for the given reference to a {@link CommDevice} instance.
   *
   * @param commDevice The reference to the {@link CommDevice} instance.
   */
  public CommDeviceCreatedEvent(CommDevice<? extends CommDeviceSetting> commDevice) {
    // The reference is stored as given, without a null check. Listeners receive the same device
    // instance, not a copy.
    this.commDevice = commDevice;
  }

  /**
   * @return the created CommDevice instance
   */
  public final CommDevice<? extends CommDeviceSetting> getCommDevice() {
    return commDevice;
  }
}
