package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Base class for CommDevices. Only abstract methods of {@link CommDevice} need
 * to be implemented in subclasses.
 *
 * @param <DEVICESETTING> the {@link CommDeviceSetting} subclass to be used
 */
public abstract class AbstractCommDevice<DEVICESETTING extends CommDeviceSetting> implements CommDevice<DEVICESETTING> {

  /**
   * The {@link RushModeParameters} returned by {@link #getRushModeParameters()}.
   */
  protected static final RushModeParameters DEFAULT_RUSH_MODE_PARAMETERS = new RushModeParameters(500, 0);

  /** The {@link CommManager} instance used to lease and release {@link Comm} objects. */
  private CommManager commManager;

  /**
   * The underlying {@link CommDeviceSetting} object.
   *
   * @see #getDeviceSetting()
   */
  private final DEVICESETTING deviceSetting;

  // the identification string of the CommDevice
  private String id;

  /** The result of the {@link #checkConnection()} method invocation at the last time. */
  private Boolean lastConnectionCheckSuccessful;

  /** The flag attribute indicating that the RushMode is currently active. */
  private boolean rushMode;

  /**
   * Creates a new AbstractCommDevice instance for the given {@link CommDeviceSetting}.
   *
   * @param deviceSetting the {@link CommDeviceSetting} object. The given argument's value
   *                      is kept as property of the new instance and cannot be changed later.
   */
  public AbstractCommDevice(DEVICESETTING deviceSetting) {
    this.deviceSetting = deviceSetting;
  }

  @Override
  public final boolean checkConnection() {
    // doCheckConnection returns a primitive boolean, so state is never null. The stored last state
    // starts as null, so equals fails on the first call and that call always raises an event.
    Boolean state = doCheckConnection();

    // An event fires only when the result differs from the previous check. Repeated identical
    // results stay silent.
    if(!state.equals(isLastConnectionCheckSuccessful())) {
      // The new state is stored before the event is raised, so listeners that query
      // isLastConnectionCheckSuccessful already see it.
      setLastConnectionCheckSuccessful(state);

      EventManagerBean.instance().raiseEvent(new ConnectionStateChangedEvent(this, state));
    }

    return state;
  }

  @Override
  public final boolean equals(Object obj) {
    if(obj == null) {
      return false;
    } else if(obj == this) {
      return true;
    } else if(!this.getClass().equals(obj.getClass())) {
      return false;
    }

    AbstractCommDevice<?> other = (AbstractCommDevice<?>)obj;
    // Equality rests only on deviceSetting. Two devices with equal settings are equal whatever
    // their cached id or rush mode.
    if(deviceSetting == null) {
      if(other.deviceSetting != null) {
        return false;
      }
    } else if(!deviceSetting.equals(other.deviceSetting)) {
      return false;
    }

    return true;
  }

  @Override
  public final CommSetting getCommSetting() {
    return getDeviceSetting().getCommSetting();
  }

  @Override
  public final String getDeviceId() throws ResourceException {
    return getDeviceId(false);
  }

  @Override
  public final String getDeviceId(boolean forceReadingFromDevice) throws ResourceException {
    // initialization:
    if(forceReadingFromDevice) {
      // forced re-evaluation:
      id = null;
    }

    // The id is read from the device only once and cached. After that it is read again only when
    // forceReadingFromDevice is set.
    if(id == null) {
      // query device ID from device
      this.id = createDeviceId();

      // createDeviceId must not return null, or this line throws. The service is notified only
      // after a fresh read that differs from the id stored in the setting.
      if(!id.equals(getDeviceSetting().getDeviceId())) {
        // ID differs from the one stored in the setting - notify the service:
        CommDeviceManagerServiceBean.instance().onDeviceIdChanged(this);
      }
    }

    return id;
  }

  @Override
  public final String getDeviceName() {
    return getDeviceSetting().getDeviceName();
  }

  @Override
  public final DEVICESETTING getDeviceSetting() {
    return deviceSetting;
  }

  @Override
  public final RushModeParameters getRushModeParameters() {
    // Every instance returns the same shared object, whatever its rush mode flag says.
    return DEFAULT_RUSH_MODE_PARAMETERS;
  }

  @Override
  public final Long getSettingId() {
    return getDeviceSetting().primaryKey();
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    // This matches equals by hashing deviceSetting only. A null setting gives 31 * 1 + 0 = 31.
    result = prime * result + ((deviceSetting == null) ? 0 : deviceSetting.hashCode());
    return result;
  }

  @Override
  public final boolean isRushMode() {
    return rushMode;
  }

  /**
   * onLeaseComm runs before the lease. If it throws, no Comm is leased and there is nothing to
   * release.
   */
  @Override
  public final Comm leaseComm() throws ResourceException, NullPointerException {

    // allow implementation subclasses to prepare device with Comm settings:
    onLeaseComm();

    // Now (after the device has been prepared) obtain the comm object:
    Comm comm = getCommManager().leaseComm(getCommSetting());

    // plausi:
    Verify.notNull("comm", comm);

    return comm;
  }

  @Override
  public final void releaseComm(Comm comm) {
    // A null comm is ignored, which gives the no-op the interface promises.
    if(comm != null) {
      // delegate to the CommManager:
      getCommManager().releaseComm(comm);
    }
  }

  @Override
  public String toString() {
    return String.format("AbstractCommDevice[deviceSetting=%s, commManager=%s]", deviceSetting, commManager);
  }

  /**
   * In subclasses must read and return the identification string of the device.
   *
   * @return the device ID
   *
   * @throws ResourceException if reading the ID from the device fails (access error) 
   */
  protected abstract String createDeviceId() throws ResourceException;

  /**
   * In subclasses must return true if everything was initialized correctly,
   * and connection to device is working.
   *
   * @return <code>true</code> if the connection is working
   */
  protected abstract boolean doCheckConnection();

  /**
   * Returns {@code true} if the last invocation of the {@link #checkConnection()} method
   * was successful (which means that a connection to the device can be established and data can be exchanged).
   *
   * @return the current connection state or {@code null} if connectivity hasn't been checked before
   */
  protected final Boolean isLastConnectionCheckSuccessful() {
    return lastConnectionCheckSuccessful;
  }

  /**
   * This method is invoked by the {@link #leaseComm()} method before the {@link Comm} object is obtained.
   *
   * The implementation can use this method to lock the device or prepare it for communication.
   *
   * @throws ResourceException if access to the device leads to an error (e.g. device is not connected)
   */
  protected abstract void onLeaseComm() throws ResourceException;

  /**
   * Sets the RushMode flag to the specified value.
   *
   * @param rushMode the rush mode status to be set
   */
  protected final void setRushMode(boolean rushMode) {
    this.rushMode = rushMode;
  }

  /**
   * Lazily initializes and returns the {@link CommManager} instance.
   *
   * @return the {@link CommManager} instance
   */
  private CommManager getCommManager() {
    // The factory is consulted on the first lease or release, not at construction. Devices that
    // are never used never touch it.
    if(commManager == null) {
      commManager = CommManagerFactory.getCommManager();
    }

    return commManager;
  }

  /**
   * Sets the result of the {@link #checkConnection()} result.
   *
   * @param connectionOK {@code true} if a connection to the device can be established and data can be exchanged
   */
  private void setLastConnectionCheckSuccessful(boolean connectionOK) {
    lastConnectionCheckSuccessful = connectionOK;
  }
}
