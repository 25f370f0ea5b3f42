/*
 * A persistence entity that ties the hi-res setting base to the Scd21310 class through its
 * constructor and needs no change to the serial port setting.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.scd21310;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

import javax.persistence.Entity;

@Entity
public final class Scd21310Setting extends AbstractHiresSetting {

  private static final long serialVersionUID = 1L;

  public Scd21310Setting() {
    super(Scd21310.class);
  }

  @Override
  protected final void doAdaptSerialPortSetting(SerialPortSetting serialPortSetting) {

  }
}
