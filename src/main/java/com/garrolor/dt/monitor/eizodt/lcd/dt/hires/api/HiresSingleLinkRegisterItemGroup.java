/*
 * Supplies three number registers for a HiresLCD: SIL1161 PLL bandwidth (29), equalizer (30) and
 * misc (34). All three come from the inherited createNumberRegister and are returned in a new list
 * on each call.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

public final class HiresSingleLinkRegisterItemGroup extends AbstractHiresRegisterItemGroup {
	
	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		// This check ensures only a HiresLCD reaches the cast below.
		Verify.instanceOf("monitor", monitor, HiresLCD.class);

		final HiresLCD hiresLcd = (HiresLCD) monitor;
		final Collection<Register<?>> registers = new ArrayList<Register<?>>();
		registers.add(createNumberRegister(hiresLcd, RegisterIdent.SIL1161_PLL_BANDWIDTH, 29, true));
		registers.add(createNumberRegister(hiresLcd, RegisterIdent.SIL1161_EQUALIZER, 30, true));
		registers.add(createNumberRegister(hiresLcd, RegisterIdent.SIL1161_MISC, 34, true));
		return registers;
	}
}
