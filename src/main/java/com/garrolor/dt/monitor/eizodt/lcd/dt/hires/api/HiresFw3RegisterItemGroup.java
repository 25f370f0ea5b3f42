/*
 * Builds a new list on each call holding six number registers of a HiresLCD at consecutive
 * register numbers 0x3E to 0x44; Verify.instanceOf checks the monitor type before the cast.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;

public final class HiresFw3RegisterItemGroup extends AbstractHiresRegisterItemGroup {
	@Override
	public final Collection<Register<?>> getRegisters( Monitor monitor){
		Verify.instanceOf("monitor", monitor, HiresLCD.class);
		final HiresLCD hiresLCD = (HiresLCD) monitor;
		final Collection<Register<?>> registers = new ArrayList<Register<?>>();

		// ALLOWED_WARM_UP_MINUTES and LED_TURNOFF_MINUTES are the only registers here that pass
		// true as the last argument.
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.DISPLAY_PAGE, 0x3E, false ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.CUR_BACKLIGHT_ON_MINUTES, 0x40, false ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.ALLOWED_WARM_UP_MINUTES, 0x41, true ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.LED_TURNOFF_MINUTES, 0x42, true ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.LED_MESSAGE_FLAGS, 0x43, false ) );
		registers.add( this.createNumberRegister( hiresLCD, RegisterIdent.PIXEL_ANALYSER_CTRL, 0x44, false ) );

		return registers;
	}
}
