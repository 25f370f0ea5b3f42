package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;

/**
 * A device described by one CommDeviceSetting. Communication goes through Comm objects that are
 * leased per use and must be released afterwards.
 */
public interface CommDevice<DEVICESETTING extends CommDeviceSetting> {

  /**
   * Returns true if the device is connected and operating.
   * Sends a proper Event every time the returned value
   * differs from the one of the previous invocation.
   *
   * @return True if the device is connected and operating.
   */
  boolean checkConnection();

  /**
   * Clean up any resources required by the object.
   *
   * @throws ResourceException On resource handling error.
   */
  void cleanUp() throws ResourceException;

  /**
   * See {@link CommDeviceSetting#getCommSetting()}.
   *
   * @return The CommSetting to be used by this CommDevice.
   */
  CommSetting getCommSetting();

  /**
   * Returns the identification string of the device. This is typically the serial number or a
   * similar value.
   *
   * @return The device ID.
   * @throws ResourceException On resource errors.
   */
  String getDeviceId() throws ResourceException;

  /**
   * Returns the identification string of the device. This is typically the serial number or a
   * similar value.
   *
   * @param forceReadingFromDevice If true, the device ID is always retrieved fresh
   *                               from the device (even if it is already cached by the CommDevice instance).
   *
   * @return The device ID.
   * @throws ResourceException On resource errors.
   */
  String getDeviceId(boolean forceReadingFromDevice) throws ResourceException;

  /**
   * Returns the human-readable name of the device.
   *
   * @return The human readable name of the device.
   */
  String getDeviceName();

  /**
   * Returns the {@link CommDeviceSetting} instance that describes this CommDevice object.
   *
   * @return The {@link CommDeviceSetting} instance that describes this CommDevice object
   */
  DEVICESETTING getDeviceSetting();

  /**
   * This method returns the type of the device.
   *
   * @return The device type.
   * @throws ResourceException On resource errors.
   */
  String getDeviceType() throws ResourceException;

  /**
   * This method returns the producer of the device.
   *
   * @return The producer of the device.
   */
  String getManufacturer();

  /**
   * Returns the parameters to be used in RUSH mode for this {@link CommDevice}.
   * 
   * @return the parameters to be used in RUSH mode
   */
  RushModeParameters getRushModeParameters();

  /**
   * Returns the device serial number string.
   *
   * @return The device serial number string, null if the value is not available.
   *
   * @throws ResourceException On resource errors.
   */
  String getSerialNumberString() throws ResourceException;

  /**
   * See {@link CommDeviceSetting#primaryKey()}.
   *
   * @return ID - the ID of the {@link CommDeviceSetting} object.
   */
  Long getSettingId();

  /**
   * Returns {@code true} if this CommDevice instance uses the RUSH strategy
   * for image transmission.
   *
   * @return True if this CommDevice instance uses the RUSH strategy
   */
  boolean isRushMode();

  /**
   * Returns a {@link Comm} to communicate with this device.
   *
   * Note: The Comm object should be released with {@link CommDevice#releaseComm(Comm) }
   * after use.
   *
   * @return the {@link Comm} instance that allows communication with the device
   *
   * @throws ResourceException if leasing the {@link Comm} or communicating with the device fails at any stage
   * @throws NullPointerException if obtaining the {@link Comm} object fails
   */
  Comm leaseComm() throws ResourceException, NullPointerException;

  /**
   * Releases comm that has been leased earlier with {@link CommDevice#leaseComm() }.
   *
   * @param comm comm to release.
   *             Release null value is noop.
   *             Passing comm reference not created
   *             with {@link CommDevice#leaseComm() } is illegal.
   */
  void releaseComm(Comm comm);

  /**
   * Releases all resources allocated by the instance.
   */
  void release();

  /**
   * Helper method that gets comm with "leaseComm" and releases it with "releaseComm".
   * @param <T> operation return type.
   */
  public default <T> T withComm(Reader<T, Comm> operation) throws IOException {
    // The lease happens outside the try. If leaseComm throws, releaseComm is not called, because
    // nothing was leased.
    Comm comm = leaseComm();
    try {
      return operation.read(comm);
    } finally {
      // The Comm is released even when the operation throws, so a failing read does not leave the
      // lease held.
      releaseComm(comm);
    }
  }
}
