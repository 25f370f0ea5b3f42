/*
 * Supplies a CommandBytes set up with three fixed byte values and creates one shared instance
 * lazily; instance() is synchronized, so concurrent first calls create only one.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

public final class DALCommandBytes extends CommandBytes {

	private static final long serialVersionUID = 1L;

	private static DALCommandBytes instance;

	public DALCommandBytes() {
		super((byte) 0x5A, (byte) 0x52, (byte) 0x57);
	}

	public synchronized static DALCommandBytes instance() {
		if (instance == null) {
			instance = new DALCommandBytes();
		}
		return instance;
	}

}
