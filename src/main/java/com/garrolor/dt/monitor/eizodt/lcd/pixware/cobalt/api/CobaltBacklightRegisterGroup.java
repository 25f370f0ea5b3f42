/*
 * Builds the backlight registers of a monitor as number registers. Each one is backed by
 * ParameterRegisterProperties with a fixed parameter number and the monitor's ParameterProtocol.
 * All of them are not cacheable and pass 0 as the last property argument. All but the sensor value
 * register are writeable. Each call returns a new set.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.AbstractRegisterItemGroup;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * CobaltBacklightRegisterGroup provides the backlight registers of Cobalt displays.
 *
 */

public class CobaltBacklightRegisterGroup extends AbstractRegisterItemGroup {
	
	public CobaltBacklightRegisterGroup(final Class<? extends Monitor> monitorClass) {}
	
	
	@Override
	public final Collection<Register<?>> getRegisters(final Monitor monitor) {
		// A new set is created per call, so callers never share the returned collection.
		final Set<Register<?>> register = new HashSet<>();
		
		register.add(createParameterNumberRegister(monitor, 0x39, RegisterIdent.BACKLIGHT_BRIGHTNESS));
		// The sensitivity register and its EEPROM copy are built inline with the same flags the
		// three-argument helper uses: not cacheable, writeable.
		register.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(0x57, getCommProtocol(monitor, ParameterProtocol.class), false, true, 0), RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY));
		register.add(new DefaultNumberRegister<>(new ParameterRegisterProperties(0x58, getCommProtocol(monitor, ParameterProtocol.class), false, true, 0), RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM));
		register.add(createParameterNumberRegister(monitor, 0x55, RegisterIdent.BACKLIGHT_MIN_VALUE));
		register.add(createParameterNumberRegister(monitor, 0x56, RegisterIdent.BACKLIGHT_MAX_VALUE));
		register.add(createParameterNumberRegister(monitor, 0x59, RegisterIdent.BACKLIGHT_CONTROL_ENABLED));
		register.add(createParameterNumberRegister(monitor, 0x5B, RegisterIdent.BACKLIGHT_MAX_CONTROL_VALUE));
		// The sensor value is the only register created read-only.
		register.add(createParameterNumberRegister(monitor, 0x5C, RegisterIdent.BACKLIGHT_SENSOR_VALUE, false, false));
		register.add(createParameterNumberRegister(monitor, 0x5D, RegisterIdent.BACKLIGHT_REGULATION_AMPLIFIER));
		register.add(createParameterNumberRegister(monitor, 0x6A, RegisterIdent.BACKLIGHT_CONTROL_VALUE));
		
		return register;
	}
	
	
	/**
	 * Shortcut for the common case: not cacheable and writeable.
	 */
	private NumberRegister createParameterNumberRegister(final Monitor monitor, final int registerNumber, final RegisterIdent registerIdent) {
		return createParameterNumberRegister(monitor, registerNumber, registerIdent, false, true);
	}
	
	
	/**
	 * Looks up the ParameterProtocol from the monitor on each call and binds the parameter number
	 * to it; the last property argument is always 0.
	 */
	private NumberRegister createParameterNumberRegister(final Monitor monitor, final int registerNumber, final RegisterIdent registerIdent, final boolean cacheable, final boolean writeable) {
		return new DefaultNumberRegister<>(new ParameterRegisterProperties(registerNumber, getCommProtocol(monitor, ParameterProtocol.class), cacheable, writeable, 0), registerIdent);
	}
	
}
