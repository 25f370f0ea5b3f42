/*
 * Builds six ADC gain and offset registers for red, green and blue over the X98023 diagnostic
 * messages protocol, as plain DefaultNumberRegister objects rather than inverted ones. Each
 * getRegisters call creates a new set.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessagesProtocolX98023;

import java.util.Collection;
import java.util.HashSet;

/**
 * The Class AdcX98023RegisterItemGroup.
 */
public class AdcX98023RegisterItemGroup extends AbstractRegisterItemGroup {
	
	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.RegisterItemGroup#getRegisters(com.garrolor.dt.monitor.api.Monitor)
	 */
	@Override
	public final  Collection<Register<?>> getRegisters(Monitor monitor) {
		// Collected in a HashSet, so the insertion order below is not kept.
		Collection<Register<?>> result = new HashSet<Register<?>>();
		// Numbers run from 6 to 11: red, green and blue gain, then red, green and blue offset, so
		// red gain is 6 and blue offset is 11.
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_GAIN, 6));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_GAIN, 7));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_GAIN, 8));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_OFFSET, 9));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_OFFSET, 10));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_OFFSET, 11));
		return result;
	}
	
	/**
	 * Creates the adc register.
	 *
	 * @param monitor the monitor
	 * @param registerIdent the register ident
	 * @param number the number
	 * @return the number register
	 */
	private NumberRegister createAdcRegister(Monitor monitor, RegisterIdent registerIdent, int number) {
		// Uses the same 0 to 255 Long bounds as the AD9888 group, but builds a
		// DefaultNumberRegister with no inversion.
		return new DefaultNumberRegister(new DefaultNumberRegisterProperties(number, getCommProtocol(monitor, DiagnosticMessagesProtocolX98023.class), Long.valueOf(0L), Long.valueOf(255L), 1, false, true), registerIdent);
	}
}
