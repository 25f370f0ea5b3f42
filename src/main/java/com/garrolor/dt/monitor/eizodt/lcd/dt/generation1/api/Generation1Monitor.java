/*
 * Declares reading and writing of general purpose data on top of the single-mode LCD monitor
 * operations; writing takes varargs and may throw IllegalArgumentException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcd;

public interface Generation1Monitor extends EizoDtSingleModeLcd {

	public GeneralPurposeData readGeneralPurposeData() throws ResourceException;
	public void writeGeneralPurposeData(GeneralPurposeData... data) throws ResourceException, IllegalArgumentException;

}
