/*
 * Represents the I2C to RS232 converter device and switches its baud rate over the DDC link it
 * leases. setBaudrate borrows the comm, writes one of three command bytes with a one-byte dummy
 * payload according to the requested rate, and gives the comm back in a finally block, so it is
 * released even when the rate is rejected or the write fails.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter;

import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.AbstractConverter;

public class DdcSerialConverter extends AbstractConverter<DdcSerialConverterSetting> {
  private SerialPortSetting.Baudrate baudrate;

  public DdcSerialConverter(DdcSerialConverterSetting deviceSetting) {
    super(deviceSetting);
  }

  @Override
  public final String getDeviceType() {
    return "I2C to RS232 Converter";
  }

  public final void setBaudrate(SerialPortSetting.Baudrate baudrate) throws ResourceException {
    DDC ddcComm = (DDC)leaseComm();
    try {
      byte[] dummyData = new byte[1];
      switch(baudrate) {
        case _115200: 
          ddcComm.write((byte)0x23, dummyData);
          break;
        case _19200:
          ddcComm.write((byte)0x24, dummyData);
          break;
        case _9600:
          ddcComm.write((byte)0x25, dummyData);
          break;
        // Any other rate throws before anything is written.
        default:
          throw new ResourceException("Can't set Baudrate to " + baudrate);
      }
    } finally {
      releaseComm(ddcComm);
    }
  }
  
  protected final SerialPortSetting.Baudrate getBaudrate() { return baudrate; }
} // END DdcSerialConverter
