/*
 * Builds the register list for USPAGE 0xFF03 of a NanaoLcd. getRegisters checks that the monitor
 * is a NanaoLcd and casts it, then adds one number register or byte-array register per address
 * using factory methods inherited from AbstractNanaoItemGroup. getUspage reports the page value
 * 0xFF03 to the base class. Each entry pairs a RegisterIdent with its address on the page, and
 * every call in this file passes false as the last argument.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * USPAGE 0xFF03の項目グループです。
 */
public class Page0xFF03NanaoItemGroup extends AbstractNanaoItemGroup {

	@Override
	public Collection<Register<?>> getRegisters(Monitor monitor) {
		// The cast below needs a NanaoLcd, so the type check comes first, before any register is
		// built.
		Verify.instanceOf("monitor", monitor, NanaoLcd.class);

		NanaoLcd nanaoLcd = (NanaoLcd) monitor;
		// A new ArrayList is made on each call. Callers get their own collection, which yields
		// registers in the order of the add calls, and nothing is cached between calls.
		Collection<Register<?>> items = new ArrayList<>();
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_EXECUTE_SELFCALIBRATION, 0x0001, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_EXECUTE_GRAYSCALE_CHECK, 0x0003, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_EXECUTE_LEA, 0x0004, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_TARGET_MODE, 0x0021, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_SCHEDULE, 0x0022, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_CURRENT_TIME, 0x0023, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE, 0x0024, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE, 0x0027, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2, 0x0028, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_FLAT_TARGET_MODE, 0x002A, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_SCHEDULE, 0x0030, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE, 0x0031, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2, 0x0032, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_LEA_POLICY, 0x0040, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET, 0x0054, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_RESULT, 0x0055, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET_VER2, 0x005A, false));
		// The entry for 0x0086 sits between 0x005A and 0x005B, so the returned order is not sorted
		// by ascending address. Code that walks the collection must not assume it is.
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_RETRY_SELFCAL_AFTER_GRAYSCALE, 0x0086, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2, 0x005B, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET, 0x0060, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT, 0x0061, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2, 0x0062, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2, 0x0063, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_CALIBRATION_MUTEX, 0x0080, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_SELECT_MODE_FOR_SELFCAL, 0x0081, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_AMBIENT_LIGHT_CANCEL, 0x0083, false));
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL, 0x0085, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_LEA_DATA_OF_SELFQC_MONITOR, 0x0090, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_OPERATION_DAY_COUNT, 0x0092, false));
		
		return items;
	}

	@Override
	protected int getUspage() {
		// The constant page value of this group, handed to AbstractNanaoItemGroup through this
		// override.
		return 0xFF03;
	}
}
