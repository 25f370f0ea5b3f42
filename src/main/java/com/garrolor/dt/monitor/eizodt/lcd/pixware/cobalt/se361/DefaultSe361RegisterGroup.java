/*
 * Supplies the SE361 values that the Cobalt register group base asks for: no additional registers,
 * four keypad event registers, and the calibration, general-purpose and LUT identifier offsets.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractCobaltRegisterGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DefaultSe361RegisterGroup extends AbstractCobaltRegisterGroup {
	
	@Override
	protected final Collection<Register<?>> createAdditionalRegisters(Monitor monitor) {
		return Collections.emptySet();
	}

	@Override
	protected final Collection<Register<?>> createEventRegisters(Monitor monitor) {
		Set<Register<?>> registers = new HashSet<>();
		// Each keypad ident is paired with an integer for createEventRegister, and the pairing is
		// not sequential: keypads 0–2 use 3–5 while keypad 3 uses 1.
		registers.add(createEventRegister(monitor, RegisterIdent.KEYPAD0_EVENT, 3));
		registers.add(createEventRegister(monitor, RegisterIdent.KEYPAD1_EVENT, 4));
		registers.add(createEventRegister(monitor, RegisterIdent.KEYPAD2_EVENT, 5));
		registers.add(createEventRegister(monitor, RegisterIdent.KEYPAD3_EVENT, 1));
		return registers;
	}

	@Override
	protected final int getCalibrationDataOffset() {
		// SE361.getCalibrationDataOffset returns this same value separately, so changing one does
		// not change the other.
		return 0x8800; // 34816
	}

	@Override
	protected final int getGeneralPurposeOffset() {
		return 0x8000; // 32768
	}

	@Override
	protected final int getLutIdentifierOffset() {
		return 0x7900; // 30976
	}
	
}
