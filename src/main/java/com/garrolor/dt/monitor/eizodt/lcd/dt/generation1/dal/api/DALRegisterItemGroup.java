/*
 * Builds the DAL register set. It takes the generation-1 registers from the superclass and adds
 * DAL-specific number registers and one bit register, each with an identifier, an address, a byte
 * length, two flags and the constants shown. It also sets the write adaptation time for LUT
 * identifiers from the firmware check in DalMonitor: 25 when the firmware lacks the second ACK or
 * its version cannot be read, 0 otherwise.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Gen1RegisterItemGroup;

import java.util.Collection;
import java.util.HashSet;

public class DALRegisterItemGroup extends Gen1RegisterItemGroup {

  /**
   * Instantiates a register group for the DAL monitor.
   */
  public DALRegisterItemGroup() {
    super(EizoDtDalBusProtocol.class);
  }

  @Override
  public Collection<Register<?>> getRegisters(final Monitor monitor) {
    // Registers are collected in a HashSet, so their order is not kept. Registers that are equal
    // are stored once, and because add does not replace an existing element, a superclass register
    // wins over an equal one added here.
    final Collection<Register<?>> registers = new HashSet<Register<?>>();
    registers.addAll(super.getRegisters(monitor));

    registers.add(createNumberRegister(monitor, RegisterIdent.WORKING_HOURS, 0x0004L, 2, false,
        true, 0xFFFFL, 10000));
    registers.add(createNumberRegister(monitor, RegisterIdent.BACKLIGHT_CYCLE_COUNTER, 0x0005L, 2,
        false, true, 0xFFFFL, 20000));
    registers.add(createNumberRegister(monitor, RegisterIdent.MAX_TEMPERATURE, 0x0006L, 1,
        false, true, 0xFFL, 10000));
    registers.add(createNumberRegister(monitor, RegisterIdent.BACKLIGHT_CONTROL_VALUE, 0x0008L, 2,
        false, true, 0x03FFL));
    registers.add(createNumberRegister(monitor, RegisterIdent.BACKLIGHT_BRIGHTNESS, 0x0009L, 2,
        true, true, 0x03FFL));
    registers.add(createNumberRegister(monitor, RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE, 0x0041L,
        2, true, true, 0x03FFL));
    registers.add(createNumberRegister(monitor, RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE, 0x0042L,
        2, true, true, 0x03FFL));
    registers.add(createNumberRegister(monitor, RegisterIdent.PWM_COLOR, 0x0044L, 1, true,
        true, 0x0003L));
    registers.add(createNumberRegister(monitor, RegisterIdent.PIXEL_FREQUENCY, 0x008EL, 1, false,
        false, 0xFFL));
    // Bit register with four labelled bits. AbstractDalMonitor drives bits 0 and 1 for dim-out.
    registers.add(createBitRegister(monitor, RegisterIdent.PLANON_ON_OFF, 0x00A0L, 1, false,
        true, new BitInfo(0, "Backlight CCFL On"),
        new BitInfo(1, "Backlight Planon Off"), new BitInfo(2, "LCD Power On"),
        new BitInfo(3, "LVDS enable")));
    registers.add(createNumberRegister(monitor, RegisterIdent.ROTATE, 0x0094L, 1, true,
        true, 0x000FL));

    return registers;
  }

  @Override
  protected final long getWriteAdaptionTimeForLutIdentifier(final Monitor monitor) {
    // The assert runs only when assertions are enabled. Without it, a monitor that is not a
    // DalMonitor fails at the cast with a ClassCastException.
    assert monitor instanceof DalMonitor;
    return ((DalMonitor) monitor).hasFirmwareWithoutSecondAck() ? 25 : 0;
  }
}
