package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.AbstractProvidedPort;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * The {@link AbstractProvidedSerialPort} is the abstract superclass for all implementations that provide a
 * serial port through another device. The {@link AbstractProvidedSerialPort} relies on a {@link CommDeviceSetting},
 * given at construction time, to open the actual {@link Comm}. If the provided {@link CommSetting} is a
 * {@link SerialPortSetting}, it is adapted to the serial parameters of this port; otherwise
 * {@link #doAdaptCommSetting(com.garrolor.dt.comm.api.CommSetting)} is called to adapt it.
 * 
 */
public abstract class AbstractProvidedSerialPort extends AbstractProvidedPort {

  /**
   * Constructor.
   * 
   * @param commSetting
   *                        The {@link ProvidedSerialPortSetting} that is required for this {@link Comm}.
   */
  protected AbstractProvidedSerialPort(ProvidedSerialPortSetting commSetting) {
    super(commSetting);
  }

  @Override
  public final void clear() throws ResourceException {
    getProvidedComm().clear();
  }

  @Override
  protected final CommSetting getAdaptedCommSetting() {
    // The provider's setting is cloned first, so adapting serial parameters never changes the
    // device's own stored setting.
    CommSetting providedCommSetting = getPortProviderSetting().getCommSetting();
    
    CommSetting adaptedCommSetting = providedCommSetting.clone();

    // The check runs on the clone, which keeps the runtime class of the provider's setting.
    if (adaptedCommSetting instanceof SerialPortSetting) {
      // The constructor only accepts a ProvidedSerialPortSetting, which this cast relies on.
      ProvidedSerialPortSetting providedSerialPortSetting = (ProvidedSerialPortSetting) getCommSetting();

      SerialPortSetting setting = ((SerialPortSetting) adaptedCommSetting);
      // Only baud rate, byte size, parity and stop bits are copied. Every other field keeps the
      // provider's value.
      setting.setBaudrate(providedSerialPortSetting.getBaudrate());
      setting.setByteSize(providedSerialPortSetting.getByteSize());
      setting.setParity(providedSerialPortSetting.getParity());
      setting.setStopBits(providedSerialPortSetting.getStopBits());
    } else {
      // Non-serial settings are left to the subclass hook, which may also leave them unchanged.
      doAdaptCommSetting(adaptedCommSetting);
    }

    return adaptedCommSetting;
  }

  @Override
  protected final CommDeviceSetting getPortProviderSetting() {
    return ((ProvidedSerialPortSetting) getCommSetting()).getPortProviderSetting();
  }
}
