/*
 * Adds three registers: vertical position and blue screen, reached by operation numbers through
 * base-class helpers, and an RGB min/max register read from memory.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.RgbMinMaxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractSdk2RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DiagnosticMessageProtocolMemByte;

import java.util.Collection;
import java.util.HashSet;

public class RevBRegisterItemGroup extends AbstractSdk2RegisterItemGroup {

	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) {
		Collection<Register<?>> registers = new HashSet<>();
		// Uses the five-argument helper of the base group, unlike the blue screen register below,
		// which uses the two-argument form.
		registers.add(createOperationNumberRegister(monitor, RegisterIdent.VERTICAL_POSITION, 6, false, null));

		registers.add(createOperationNumberRegister(monitor, RegisterIdent.BLUE_SCREEN, 0x3E2));
		// Unlike the two registers above, this one is addressed directly at memory address 0xFF04E
		// through the memory-byte protocol, with a length of 6.
		registers.add(new RgbMinMaxRegister(
				new DefaultRegisterProperties<>(
						0xFF04E,
						getCommProtocol(monitor, DiagnosticMessageProtocolMemByte.class),
						6,
						false,
						false),
				RegisterIdent.RGB_MIN_MAX_VALUES));
		return registers;
	}

}
