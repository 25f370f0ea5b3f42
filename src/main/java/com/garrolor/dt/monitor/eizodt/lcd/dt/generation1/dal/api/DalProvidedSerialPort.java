package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;

/**
 * Provided serial port for transferring data between PC and DAL monitor. This implementation
 * always needs command repetition.
 */
public class DalProvidedSerialPort extends AbstractProvidedSerialPort {

  /**
   * Instantiates a provided serial port.
   *
   * @param commSetting is the communication setting for this provided serial port.
   */
  public DalProvidedSerialPort(final ProvidedSerialPortSetting commSetting) {
    super(commSetting);
  }

  @Override
  public final boolean isCommandRepetitionNeeded() {
    // Every command on this port is repeated; no setting turns this off.
    return true;
  }

  @Override
  protected final void doAdaptCommSetting(final CommSetting commSetting) {
    // nothing to do here.
  }

  @Override
  protected void onApplySetting() {
    // no need of any further actions here.
  }
}
