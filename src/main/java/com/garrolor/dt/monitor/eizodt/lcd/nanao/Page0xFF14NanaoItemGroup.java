/*
 * Builds the register list for USPAGE 0xFF14 of a NanaoLcd. It verifies and casts the monitor,
 * adds ten registers for addresses 0x00C0 through 0x00D2 in ascending order, and returns a new
 * list on each call. getUspage supplies 0xFF14.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * USPAGE 0xFF14の項目グループです。
 */
public class Page0xFF14NanaoItemGroup extends AbstractNanaoItemGroup {

	@Override
	public Collection<Register<?>> getRegisters(Monitor monitor) {
		Verify.instanceOf("monitor", monitor, NanaoLcd.class);

		NanaoLcd nanaoLcd = (NanaoLcd) monitor;
		Collection<Register<?>> items = new ArrayList<>();
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_USER_SENSOR_MATRIX, 0x00C0, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ, 0x00C1, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ, 0x00C2, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_REFERENCE_TEMPERATURE_OF_CORRECTION_DATA, 0x00C6, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE, 0x00C7, false));
		// The one number register on this page; the other nine are byte arrays, and all ten pass
		// false as the last argument.
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_CALC_TEMPERATURE_PARAMETER, 0x00C9, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER, 0x00CC, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL, 0x00D0, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA, 0x00D1, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_HAMAPHOTO_USER_BRIGHTNESS_CORRECT_DATA, 0x00D2, false));
		
		return items;
	}

	@Override
	protected int getUspage() {
		// Page value for this group, returned to the base class.
		return 0xFF14;
	}
}
