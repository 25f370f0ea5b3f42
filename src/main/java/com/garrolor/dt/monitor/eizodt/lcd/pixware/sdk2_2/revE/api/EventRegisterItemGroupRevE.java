/*
 * Builds four executable keypad event registers, KEYPAD0 to KEYPAD3, each bound to the
 * EventProtocol of the given monitor. Each getRegisters call creates a new set.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultExecutableRegister;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.EventProtocol;

import java.util.Collection;
import java.util.HashSet;

/**
 * The Class EventRegisterItemGroupRevE.
 */
public class EventRegisterItemGroupRevE extends AbstractRegisterItemGroup {

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.RegisterItemGroup#getRegisters(com.garrolor.dt.monitor.api.Monitor)
	 */
	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		final Collection<Register<?>> result = new HashSet<Register<?>>();
		// The register numbers are not in keypad order: keypad 0 is 147, 1 is 151, 2 is 149 and 3
		// is 173.
		result.add(createEventRegister(monitor, RegisterIdent.KEYPAD0_EVENT, 147));
		result.add(createEventRegister(monitor, RegisterIdent.KEYPAD1_EVENT, 151));
		result.add(createEventRegister(monitor, RegisterIdent.KEYPAD2_EVENT, 149));
		result.add(createEventRegister(monitor, RegisterIdent.KEYPAD3_EVENT, 173));
		return result;
	}

	private DefaultExecutableRegister createEventRegister(Monitor monitor, RegisterIdent registerIdent, int number) {
		// Unlike the number registers of the ADC groups, these properties carry no value bounds,
		// only the number, the protocol and three further arguments.
		return new DefaultExecutableRegister(new DefaultRegisterProperties<>(number, getCommProtocol(monitor, EventProtocol.class), 1, false, false), registerIdent);
	}
}
