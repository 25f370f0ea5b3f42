/*
 * Supplies three system variable registers for a monitor, numbered 41, 42 and 46, and each one is
 * read and written through the monitor's SystemVariableProtocol. Since every number is 40 or more,
 * that protocol adds the count of available primary video sources before sending.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.Collection;
import java.util.HashSet;

public class SystemVariableRegisterItemGroup extends AbstractRegisterItemGroup {
	
	@Override
	public final Collection<Register<?>> getRegisters(final Monitor monitor) {
		
		// A HashSet keeps no order, so callers must not rely on the order in which these registers
		// are added.
		final Collection<Register<?>> registers = new HashSet<>();
		
		// With two primary video sources, number 41 goes out as 43, 42 as 44 and 46 as 48.
		registers.add(createSystemVariableRegisterItem(monitor, RegisterIdent.SEARCHING_MAIN, 41));
		registers.add(createSystemVariableRegisterItem(monitor, RegisterIdent.DISPLAYING_MAIN, 42));
		registers.add(createSystemVariableRegisterItem(monitor, RegisterIdent.AUTO_RUNNING_MAIN, 46));
		
		return registers;
	}
	
	private NumberRegister createSystemVariableRegisterItem(
			final Monitor monitor,
			final RegisterIdent ident,
			final int number) {
		
		final DefaultNumberRegisterProperties properties = new DefaultNumberRegisterProperties(
				number,
				getCommProtocol(monitor, SystemVariableProtocol.class),
				Long.valueOf(0),
				Long.valueOf(1),
				2,
				false,
				false,
				null);
		// Big-endian byte order is used for the two value bytes that the protocol's readAnswer
		// copies from offsets 4 and 5 of the answer.
		properties.setBigEndian(true);
		
		return new DefaultNumberRegister<>(properties, ident);
	}
}
