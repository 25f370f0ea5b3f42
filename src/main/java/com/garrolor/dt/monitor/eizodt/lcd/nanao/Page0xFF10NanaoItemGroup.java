package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

/**
 * USPAGE 0xFF10の項目グループです。
 */
public class Page0xFF10NanaoItemGroup extends AbstractNanaoItemGroup {

	@Override
	public Collection<Register<?>> getRegisters(Monitor monitor) {
		Verify.instanceOf("monitor", monitor, NanaoLcd.class);

		NanaoLcd nanaoLcd = (NanaoLcd) monitor;
		Collection<Register<?>> items = new ArrayList<>();
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_FRONT_ILLUMINANCE_SENSOR_VALUE, 0x0021, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_UPPER_ILLUMINANCE_SENSOR_VALUE, 0x0022, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ACCELERATION_SENSOR_VALUE, 0x0030, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ECOVIEWSENSE_SETTING, 0x0040, false));
		// This is the only register on this page built with the six-argument overload. The three
		// trailing flags true, false, false are interpreted by AbstractNanaoItemGroup, so compare
		// that overload before changing them.
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ECOVIEWSENSE_STATUS, 0x0041, true, false, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST, 0x0042, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ECOVIEWSENSE_MONITOR_CONTROL, 0x0043, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ECOVIEWSENSE_TIME, 0x0044, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_SENSOR_ARM, 0x0063, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_IFS_OPEN_CLOSE_COUNT, 0x0064, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_START_COLOR_MEASURE, 0x0065, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GET_MEASURED_COLOR_VALUE, 0x0066, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_ZERO_CALIBRATION, 0x0067, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_GET_MEASURED_IR_VALUE, 0x0069, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_PS2_SENSOR_CONTROL, 0x0071, false));
		items.add(createByteArrayRegister(nanaoLcd, RegisterIdent.NANAO_NEW_TEMPERATUE_VALUE, 0x0072, false));
		// The only number register on this page, at 0x00F0; every other address here uses
		// createByteArrayRegister.
		items.add(createNumberRegister(nanaoLcd, RegisterIdent.NANAO_SENSOR_DEVICE, 0x00F0, false));
		
		// The collection follows the add order above, which rises from 0x0021 to 0x00F0.
		return items;
	}

	@Override
	protected int getUspage() {
		// Page value for this group, returned to the base class.
		return 0xFF10;
	}
}
