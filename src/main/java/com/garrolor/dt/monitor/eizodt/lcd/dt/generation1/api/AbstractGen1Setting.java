/*
 * Settings base for Gen1 LCD monitors that fixes the bus address at 1 and declares serial port,
 * DDC and offline communication settings as supported.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractEizoDtSingleModeLcdSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Settings class for DT-Gen1 LCD devices.
 */
@Entity
public abstract class AbstractGen1Setting extends AbstractEizoDtSingleModeLcdSetting {
  private static final long serialVersionUID = 1L;

  protected AbstractGen1Setting(final Class<? extends AbstractGeneration1Monitor> commDeviceClass) {
    super(commDeviceClass);
    // Set in the constructor, so every subclass instance starts with bus address 1.
    setBusAddress((byte) 1); // fixed bus address
  }

  @Override
  @Transient
  public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
    List<Class<? extends CommSetting>> resultList;
    resultList = new ArrayList<Class<? extends CommSetting>>();
    resultList.add(SerialPortSetting.class);
    resultList.add(DDCSetting.class);
    resultList.add(OfflineCommSetting.class);
    return resultList;
  }
}
