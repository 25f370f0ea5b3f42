/*
 * Builds the LaDis OSD registers: four fixed registers at 0x57 to 0x5a, and one backlight
 * brightness register for each of LUTs 0 to 4 at 0x5b to 0x5f.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresRegisterItemGroup;

import java.util.ArrayList;
import java.util.Collection;

/**
 * OSD control, transparency, position x/y and LUT backlight brightness.
 */
public class LadisOsdRegisterGroup extends AbstractHiresRegisterItemGroup {

  @Override
  public final Collection<Register<?>> getRegisters(Monitor monitor) {
    // The assert only runs when assertions are enabled, so a wrong monitor type otherwise fails at
    // the cast with a ClassCastException.
    assert monitor instanceof LaDis;
    LaDis laDis = (LaDis) monitor;

    Collection<Register<?>> registers = new ArrayList<>();

    // OSD control, transparency, x/y position
    registers.add(createNumberRegister(laDis, RegisterIdent.OSD_CONTROL, 0x57, false));
    registers.add(createNumberRegister(laDis, RegisterIdent.OSD_TRANSPARENCY, 0x58, false));
    registers.add(createNumberRegister(laDis, RegisterIdent.OSD_POSITION_X, 0x59, false));
    registers.add(createNumberRegister(laDis, RegisterIdent.OSD_POSITION_Y, 0x5a, false));

    // LUT BL brightness
    for (int lutNumber = 0; lutNumber <= 4; lutNumber++) {
      // Each LUT gets a numbered ident and the address 0x5b plus its number; for example, LUT 2
      // maps to 0x5d.
      registers.add(createNumberRegister(
          laDis,
          RegisterIdent.getNumberedIdent(RegisterIdent.LUT_BACKLIGHT_BRIGHTNESS, lutNumber),
          0x5b + lutNumber, true));
    }

    return registers;
  }

}
