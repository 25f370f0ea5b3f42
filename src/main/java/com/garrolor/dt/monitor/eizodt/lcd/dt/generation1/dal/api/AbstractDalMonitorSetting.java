/*
 * Persistent base settings for DAL monitors. It supplies a non-cascading provided serial port of
 * type DalProvidedSerialPort and forces DAL values onto a communication setting. A DDC setting
 * gets bus address 0xA0, the DAL command bytes and poll support. A serial port setting gets 9600
 * baud, 8 data bits, one stop bit and no parity.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.api.DALCommandBytes;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGen1Setting;

import javax.persistence.Entity;

/**
 * @see AbstractDalMonitor
 */
@Entity
public abstract class AbstractDalMonitorSetting extends AbstractGen1Setting {
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates an abstract DAL monitor setting with the monitor type to be used.
   *
   * @param commDeviceClass is the monitor type to be used with this setting.
   */
  protected AbstractDalMonitorSetting(final Class<? extends AbstractDalMonitor> commDeviceClass) {
    super(commDeviceClass);
  }

  @Override
  public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
    return new NonCascadingProvidedSerialPortSetting(DalProvidedSerialPort.class, this);
  }

  @Override
  protected final CommSetting adaptCommSetting(final CommSetting setting) {
    // Each branch overwrites the caller's values for these fields. A setting of any other type
    // passes through unchanged.
    if (setting instanceof DDCSetting) {
      DDCSetting ddcSetting = (DDCSetting) setting;
      ddcSetting.setBusAddress((byte) 0xA0);
      ddcSetting.setCommandBytes(DALCommandBytes.instance());
      ddcSetting.setPollCommandSupported(true);
    } else if (setting instanceof SerialPortSetting) {
      SerialPortSetting serialPortSetting = (SerialPortSetting) setting;
      serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._9600);
      serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
      serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
      serialPortSetting.setParity(SerialPortSetting.Parity.NO);
    }
    // The same object is returned in every case, changed in place.
    return setting;
  }
}
