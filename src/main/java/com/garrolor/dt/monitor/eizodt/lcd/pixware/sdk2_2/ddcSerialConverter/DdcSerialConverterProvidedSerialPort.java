/*
 * Presents the converter as a serial port while every DDC call is passed straight on to the comm
 * that provides the port. When a setting is applied, onApplySetting hands the setting's baud rate
 * to the providing DdcSerialConverter, which sends the matching command over DDC. The converter is
 * looked up from the providing device on first use and then kept.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.serialport.AbstractProvidedSerialPort;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Simulates the RS232-Comm by a DDC-Comm.
 */
public class DdcSerialConverterProvidedSerialPort extends AbstractProvidedSerialPort implements DDC {
	
	private DdcSerialConverter converter;

	public DdcSerialConverterProvidedSerialPort(ProvidedSerialPortSetting commSetting) {
		super(commSetting);
	}

	@Override
  public final byte[] read(byte command, int size) throws ResourceException {
		return getProvidedDDC().read(command, size);
	}

	@Override
  public final byte[] readEdid(byte edidRegisterStartAddr) throws ResourceException {
		return getProvidedDDC().readEdid(edidRegisterStartAddr);
	}

	@Override
  public final void write(byte command, byte[] data) throws ResourceException {
		getProvidedDDC().write(command, data);
	}

	@Override
  public final void writeDalEdid(byte[] data) throws ResourceException {
		getProvidedDDC().writeDalEdid(data);
	}

	@Override
  public final void writeEdid(byte[] data, byte edidRegisterStartAddr) throws ResourceException {
		getProvidedDDC().writeEdid(data, edidRegisterStartAddr);
	}

  @Override
  protected final void doAdaptCommSetting(CommSetting commSetting) {
    
  }

	/**
	 * The delegating methods all go through this cast, so the providing comm must implement DDC.
	 */
	protected final DDC getProvidedDDC() {
		return (DDC)getProvidedComm();
	}

  @Override
  protected final void onApplySetting() throws ResourceException {
    // The cast requires the current comm setting to be a ProvidedSerialPortSetting.
    getConverter().setBaudrate(((ProvidedSerialPortSetting)getCommSetting()).getBaudrate());
  }

  /**
   * The cast requires the providing device to be a DdcSerialConverter.
   */
  private DdcSerialConverter getConverter() {
  	if (converter == null) { converter = (DdcSerialConverter)getProvidingDevice(); }
  	return converter;
  }

	@Override
	public byte[] readDdcci(byte busAddress, byte[] writeData, int length)
			throws ResourceException {
		return null;
	}
	
}
