/*
 * Builds the register set for SMD19200 monitors from the generic gen-1 registers of the superclass
 * plus monitor-specific number registers, all tied to EizoDtSmd19200BusProtocol through the
 * constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Gen1RegisterItemGroup;

import java.util.Collection;
import java.util.HashSet;

/** Create register Collection for any SMD19200 monitor. */
public final class SMD19200RegisterItemGroup
   extends Gen1RegisterItemGroup {

  public SMD19200RegisterItemGroup() {
    super(EizoDtSmd19200BusProtocol.class);
  }

  /** @see com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Gen1RegisterItemGroup
   *  #getRegisters(com.garrolor.dt.monitor.api.Monitor) */
  @Override
  public Collection<Register<?>> getRegisters(final Monitor typedInstance) {
    // A HashSet keeps one entry for registers that compare equal and does not keep the order in
    // which they are added.
    final Collection<Register<?>> result = new HashSet<Register<?>>();
    result.addAll(super.getRegisters(typedInstance));

    // Each call passes the register number and its size, here 0x4 with 2; every number and size
    // below stays within the 0x00 to 0xFF range that EizoDtSmd19200BusProtocol.getProgCommand
    // checks before programming.
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.WORKING_HOURS,
        Long.valueOf(0x4), 2, false, true));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.BACKLIGHT_CYCLE_COUNTER,
        Long.valueOf(0x5), 2, false, true));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.MAX_TEMPERATURE,
        Long.valueOf(0x6), 1, true, true));
    // Only three registers pass a seventh argument: 0x01FF, which is 511, for both backlight
    // registers and 0x01 for the operating mode; the rest use the six-argument call.
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.BACKLIGHT_CONTROL_VALUE,
        Long.valueOf(0x08), 2, false, true,
        Long.valueOf(0x01FF)));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.BACKLIGHT_BRIGHTNESS,
        Long.valueOf(0x09), 2, true, true,
        Long.valueOf(0x01FF)));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.SMD19200_OPERATING_MODE,
        Long.valueOf(0x1E), 1, true, true,
        Long.valueOf(0x01)));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.SMD19200_TEMPERATURE_REFERENCE,
        Long.valueOf(0x1F), 1, true, true));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.SMD19200_TEMPERATURE_DELTA_BRIGHTNESS,
        Long.valueOf(0x20), 1, true, true));
    result.add(createNumberRegister(typedInstance,
        RegisterIdent.SMD19200_TEMPERATURE_DELTA,
        Long.valueOf(0x21), 1, true, true));
    return result;
  }
}
