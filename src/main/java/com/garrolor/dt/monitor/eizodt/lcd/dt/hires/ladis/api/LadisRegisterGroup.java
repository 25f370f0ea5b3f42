/*
 * Collects the LaDis registers that belong to no other group. The error-event bit register at 0x4f
 * is always present, and the others are added only when the hardware specification reports the
 * matching component.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Ladis-specific registers that don't belong to the other {@link AbstractHiresRegisterItemGroup register groups}.
 */
public class LadisRegisterGroup extends AbstractHiresRegisterItemGroup {

  @Override
  public final Collection<Register<?>> getRegisters(Monitor monitor)
      throws ResourceException {
    // Checks the monitor's type before the cast below.
    Verify.instanceOf("monitor", monitor, HiresLCD.class);
    HiresLCD hiresLCD = (HiresLCD) monitor;

    Collection<Register<?>> registers = new ArrayList<>();

    // error events
    registers.add(new DefaultBitRegister(
        new HiresBitRegisterProperties(0x4f, hiresLCD, false, LadisErrorEvents.getBitInfoList()),
        RegisterIdent.LADIS_ERROR_EVENTS));

    // fan controller related registers
    if (hiresLCD.getHardwareSpecification().isFanControllerAvailable()) {
      // The fan temperature threshold at 0x51 is only offered when a fan controller is present.
      registers.add(createNumberRegister(hiresLCD, RegisterIdent.FAN_TEMPERATURE_THRESHOLD,
          0x51, true));
    }

    // second backlight sensor related registers
    if (hiresLCD.getHardwareSpecification().isSecondBacklightSensorAvailable()) {
      // The sensor value at 0x52 and the sensitivity at 0x53 are added together or not at all.
      registers.add(createNumberRegister(hiresLCD, RegisterIdent.BACKLIGHT2_SENSOR_VALUE,
          0x52, false));
      registers.add(createNumberRegister(hiresLCD, RegisterIdent.BACKLIGHT2_SENSOR_SENSITIVITY,
          0x53, true));
    }

    // Depending on the hardware, the collection holds one to four registers.
    return registers;
  }

}
