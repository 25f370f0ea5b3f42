/*
 * Builds a new list on each call holding five front sensor number registers of a HiresLCD, each at
 * a fixed register number; Verify.instanceOf checks the monitor type before the cast.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

public final class HiresFrontSensorRegisterItemGroup extends AbstractHiresRegisterItemGroup {
	@Override
	public final Collection<Register<?>> getRegisters( Monitor monitor){
		Verify.instanceOf("monitor", monitor, HiresLCD.class);
		final HiresLCD hiresLCD = (HiresLCD) monitor;
		final Collection<Register<?>> registers = new ArrayList<Register<?>>();

		// The two window settings pass true as the last argument, and the value, low value and
		// sensitivity registers pass false.
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH, 0x0F, true) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.FRONT_SENSOR_WINDOW_RGB, 0x10, true ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.FRONT_SENSOR_VALUE, 0x12, false ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.FRONT_SENSOR_VALUE_LOW, 0x3F, false ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.FRONT_SENSOR_SENSITIVITY, 0x3D, false ) );
		return registers;
	}
}
