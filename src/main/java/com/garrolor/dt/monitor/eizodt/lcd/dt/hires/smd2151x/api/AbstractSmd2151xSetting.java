/*
 * Abstract persistence entity for SMD2151x settings: subclasses pass their concrete
 * AbstractSmd2151x class to the hi-res setting base, and the serial port setting is left
 * unchanged.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

import javax.persistence.Entity;

@Entity
public abstract class AbstractSmd2151xSetting extends AbstractHiresSetting {

  private static final long serialVersionUID = 1L;

  protected AbstractSmd2151xSetting(Class<? extends AbstractSmd2151x> clazz) {
    super(clazz);
  }

  @Override
  protected final void doAdaptSerialPortSetting(SerialPortSetting serialPortSetting) {
  }

}
