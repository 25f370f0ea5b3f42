/*
 * Communication setting for SMD19200 monitors: it names SMD19200 as the device class, supplies a
 * non-cascading serial port setting, and forces DDC or serial settings to fixed values.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.api.DALCommandBytes;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGen1Setting;

import javax.persistence.Entity;

/** Comm setting for SMD19200 monitors. */
@Entity
public final class SMD19200Setting extends AbstractGen1Setting {

  public SMD19200Setting() {
    super(SMD19200.class);
  }

  /** @see com.garrolor.dt.comm.api.CommSetting#createProvidedCommPortSetting() */
  @Override
  public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
    // Wraps this setting, so the provided port setting refers back to it.
    return new NonCascadingProvidedSerialPortSetting(this);
  }
  
  /** @see com.garrolor.dt.monitor.eizodt.api.DeviceSetting
   *  #adaptCommSetting(com.garrolor.dt.comm.api.CommSetting) */
  @Override
  protected CommSetting adaptCommSetting(final CommSetting commSetting) {
    // The DDC check comes first, so a setting that is both DDC and serial gets only the DDC
    // values; any other setting type is returned untouched.
    if (commSetting instanceof DDCSetting) {
      DDCSetting ddcCommSetting = (DDCSetting) commSetting;
      ddcCommSetting.setCommandBytes(DALCommandBytes.instance());
      ddcCommSetting.setBusAddress((byte) 0x20);
      ddcCommSetting.setPollCommandSupported(false);
    }
    else if (commSetting instanceof SerialPortSetting) {
      SerialPortSetting cps = (SerialPortSetting) commSetting; 
      // The setting is changed in place and the same object is returned, so a serial setting
      // leaves here at 9600 baud, 8 data bits, 1 stop bit and no parity.
      cps.setBaudrate(SerialPortSetting.Baudrate._9600);
      cps.setByteSize(SerialPortSetting.ByteSize._8);
      cps.setStopBits(SerialPortSetting.StopBits.ONE);
      cps.setParity(SerialPortSetting.Parity.NO);
    }
    return commSetting;
  }

  private static final long serialVersionUID = 1L;
}
