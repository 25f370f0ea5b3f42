/*
 * Builds six ADC gain and offset registers for red, green and blue, each sent through the AD9888
 * diagnostic messages protocol and wrapped in an InvertedNumberRegister. Each getRegisters call
 * creates a new set.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.InvertedNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessagesProtocolAd9888;

import java.util.Collection;
import java.util.HashSet;

/**
 * The Class AdcAd9888RegisterItemGroupRevE.
 */
public class AdcAd9888RegisterItemGroupRevE extends AbstractRegisterItemGroup {
	
	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.RegisterItemGroup#getRegisters(com.garrolor.dt.monitor.api.Monitor)
	 */
	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		// A HashSet keeps no order, so the order of the adds below makes no difference to callers.
		Collection<Register<?>> result = new HashSet<Register<?>>();
		// Gains use numbers 8 to 10 for red, green and blue, and offsets use 11 to 13 in the same
		// color order.
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_GAIN, 10));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_BLUE_OFFSET, 13));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_GAIN, 9));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_GREEN_OFFSET, 12));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_GAIN, 8));
		result.add(createAdcRegister(monitor, RegisterIdent.ADC_RED_OFFSET, 11));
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
		// The Long arguments 0 and 255 bound the value, and the protocol instance is taken from
		// the given monitor.
		return new InvertedNumberRegister(new DefaultNumberRegisterProperties(number, getCommProtocol(monitor, DiagnosticMessagesProtocolAd9888.class), Long.valueOf(0L), Long.valueOf(255L), 1, false, true), registerIdent);
	}
}
