/*
 * Supplies DDC/CI command bytes built from three fixed values, with one lazily created shared
 * instance.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

public class DdcciCommandBytes extends CommandBytes 
{
	private static final long serialVersionUID = 1L;
	
	private static DdcciCommandBytes instance;
	
	public DdcciCommandBytes() {
		super((byte)0x00, (byte)0x00, (byte)0x51);
	}
	
	/*
	 * Thread safe singleton pattern using on-demand creation.
	 */
	public static synchronized DdcciCommandBytes instance()
	{
		// The method is synchronized on the class, so concurrent first calls create only one
		// instance.
		if (instance == null)
		{
			instance = new DdcciCommandBytes();
		}
		return instance;
	}
}
