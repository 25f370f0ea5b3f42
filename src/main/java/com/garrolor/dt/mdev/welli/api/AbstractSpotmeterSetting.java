/*
 * Base entity setting for spot meters. It ties each concrete setting to its AbstractSpotMeter
 * subclass and allows only serial port, provided serial port and offline communication settings.
 * It also forces a fixed line format onto serial port settings.
 */
package com.garrolor.dt.mdev.welli.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * <p>
 * Base class for all spot meter settings.
 * </p>
 */
@Entity
public abstract class AbstractSpotmeterSetting
    extends MeasurementDeviceSetting {
  /** Just to keep java happy with Serializable. */
  private static final long serialVersionUID = 1L;

  /**
   * <p>
   * Call using super() to specify the related commDeviceClass.
   * </p>
   * @param commDeviceClass
   *        see {@link #setCommDeviceClass(Class)}
   */
  protected AbstractSpotmeterSetting(final Class<? extends AbstractSpotMeter> commDeviceClass) {
    super(commDeviceClass);
  }
  
  /** @see CommSettingBasedResourceSetting#adaptCommSetting(CommSetting) */
  @Override
  protected final CommSetting adaptCommSetting(final CommSetting setting) {
    // Settings that are not a SerialPortSetting pass through unchanged. A matching setting is
    // changed in place and returned as the same object.
    if (setting instanceof SerialPortSetting) {
      final SerialPortSetting serialPortSetting = (SerialPortSetting) setting;
      // Forces 9600 baud, no parity, one stop bit and 8 data bits (9600 8N1), overriding whatever
      // was configured before.
      serialPortSetting.setBaudrate(SerialPortSetting.Baudrate._9600);
      serialPortSetting.setParity(SerialPortSetting.Parity.NO);
      serialPortSetting.setStopBits(SerialPortSetting.StopBits.ONE);
      serialPortSetting.setByteSize(SerialPortSetting.ByteSize._8);
    }
    return setting;
  }

  /** @see CommSettingBasedResourceSetting#getSupportedCommSettingClasses() */
  @Transient
  @Override
  public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
    // A new list is built on each call, so a caller that changes it does not affect later results.
    final List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
    resultList.add(SerialPortSetting.class);
    resultList.add(ProvidedSerialPortSetting.class);
    resultList.add(OfflineCommSetting.class);
    return resultList;
  }
}
