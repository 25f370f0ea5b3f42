package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.CommSetting;

/**
 * This is a general implementation of the {@link AbstractProvidedSerialPort}.
 * 
 */
public class ProvidedSerialPort extends AbstractProvidedSerialPort {

  /**
   * Constructor. The {@link CommSetting} of the providing {@link Comm} is adapted to the settings of the
   * {@link ProvidedSerialPortSetting}s {@link ProvidedSerialPortSetting#getBaudrate()},
   * {@link ProvidedSerialPortSetting#getParity()}, {@link ProvidedSerialPortSetting#getStopBits()} and
   * {@link ProvidedSerialPortSetting#getByteSize()}.
   * 
   * @param commSetting
   *                        The {@link ProvidedSerialPortSetting} that is to be used to typically configure a serial
   *                        device.
   */
  public ProvidedSerialPort(ProvidedSerialPortSetting commSetting) {
    super(commSetting);
  }

  @Override
  protected final void doAdaptCommSetting(CommSetting adaptedCommSetting) {
    // no adaption for settings other than SerialPortSetting
  }

  @Override
  protected final void onApplySetting() {
    // nothing to do
  }

}
