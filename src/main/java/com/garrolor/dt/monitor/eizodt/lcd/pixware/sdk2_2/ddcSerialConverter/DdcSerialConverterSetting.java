/*
 * Persisted setting for a DDC to serial converter device that tells the framework how to reach the
 * device and what it provides. The constructors bind the setting to DdcSerialConverter, store the
 * DDC setting and then regenerate the device name, which is the port name, or "Offline" when no
 * comm setting is present. adaptCommSetting rewrites any DDCSetting given to it with the
 * converter's command bytes, bus address and poll support, and createProvidedCommPortSetting ties
 * the serial port it offers to DdcSerialConverterProvidedSerialPort.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.NonCascadingProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.dao.EntityMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@EntityMetaData(dependentEntity=true)
public class DdcSerialConverterSetting extends CommDeviceSetting {
  private static final long serialVersionUID = 1L;
  /**
   * Byte delay in milliseconds; zero unless given to the two-argument constructor.
   */
  private final int byteDelay; 
	
  /**
   * 
   * @param ddcSetting The setting for a DDC Comm. 
   */
  public DdcSerialConverterSetting(DDCSetting ddcSetting) { this(ddcSetting, 0); }
	
  /**
   * 
   * @param ddcSetting The setting for a DDC Comm.
   * @param millisecondsDelay The byte delay in milliseconds.
   */
  public DdcSerialConverterSetting(DDCSetting ddcSetting, int millisecondsDelay) {
  	super(DdcSerialConverter.class);
  	this.byteDelay = millisecondsDelay;
  	setCommSetting(ddcSetting);
  	// The name is reset after the comm setting is stored so that it can use the port name.
  	resetDeviceName();
  }
	
  /**
   * No-argument constructor as JPA requires for entities; it sets no comm setting and no delay.
   */
  protected DdcSerialConverterSetting() { super(DdcSerialConverter.class); byteDelay = 0; }
  
  @Override
  public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
    return new NonCascadingProvidedSerialPortSetting(DdcSerialConverterProvidedSerialPort.class, this);
  }
	
  @Override
  protected final String generateDeviceName() {
    String commString = "";
    if (getCommSetting() != null) { 
      commString = getCommSetting().getPortName(); 
    } else { commString = "Offline"; }
    return String.format("%s", commString);
  }
	
  @Override
  @Transient
  public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
    List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
    resultList.add(SerialPortSetting.class);
    resultList.add(OfflineCommSetting.class);
    return resultList;
  }

  @Override
  @Transient
  public final boolean isBusModeUsed() { return false; }
  
  
  /**
   * Settings that are not a DDCSetting are rejected with a RuntimeException; a DDCSetting is
   * changed in place and the same object is returned.
   */
  @Override
  protected final CommSetting adaptCommSetting(CommSetting setting) {
    if (!(setting instanceof DDCSetting)) { 
      throw new RuntimeException("Expected to be comm setting to a DDCSetting, but is a " + setting.getClass().getName()); 
    }
    DDCSetting ddcSetting = (DDCSetting)setting;
    ddcSetting.setCommandBytes(DdcSerialConverterCommandBytes.instance());
    ddcSetting.setBusAddress((byte)0x30);
    ddcSetting.setPollCommandSupported(true);
    return ddcSetting;
  }

} // END DdcSerialConverterSetting
