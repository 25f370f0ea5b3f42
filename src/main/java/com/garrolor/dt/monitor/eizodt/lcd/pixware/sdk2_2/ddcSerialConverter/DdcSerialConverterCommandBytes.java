package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.ddcSerialConverter;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

/**
 * Command bytes used to talk to the display through the DDC to serial converter.
 */
public final class DdcSerialConverterCommandBytes extends CommandBytes {
  private static final long serialVersionUID = 1L;
	/**
	 * Created by instance() on first use; synchronization keeps concurrent first calls on one
	 * object. The public constructor can still make separate ones.
	 */
	private static DdcSerialConverterCommandBytes instance;
	
	public DdcSerialConverterCommandBytes() {
		super((byte)0x22, (byte)0x20, (byte)0x21);
	}
	
	/**
	 * @return The shared instance, created on first use.
	 */
	public static synchronized DdcSerialConverterCommandBytes instance() {
		if (instance == null) { instance = new DdcSerialConverterCommandBytes(); }
		return instance;
	}
	
} // END DdcSerialConverterCommandBytes
