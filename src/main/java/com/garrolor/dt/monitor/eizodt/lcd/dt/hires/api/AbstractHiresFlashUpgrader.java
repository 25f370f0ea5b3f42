package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFirmwarePackage;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;

public abstract class AbstractHiresFlashUpgrader implements HiresFlashUpgrader {

  /** initializing constructor */
  public AbstractHiresFlashUpgrader(final HiresLCD hiresLCD) {
    this.hiresLCD = hiresLCD;
  }

  /** @return the hiresLCD */
  protected final HiresLCD getHiresLCD() {
    return this.hiresLCD;
  }

  /** Checks whether the LCD id of the monitor is one of the type identifiers
   *  of the given firmware package. If the id cannot be read, the monitor is
   *  assumed to be compatible. */
  public final boolean isMonitorCompatibleWithFile(
      final HiresFirmwarePackage hiresFwPack) {
    // compare hiresFwPack Types with the register of this lcd
    long lcdRegisterNumber = 0;

    try {
      // A read failure is logged and treated as compatible, so the upgrade may proceed.
      lcdRegisterNumber = getHiresLCD().getNumberRegister(RegisterIdent.LCD_ID).read(0).longValue();
    } catch (final ResourceException ex) {
      LogHelper.warn(this, ex, "Trying to continue!");
      return true;
    }

    // A package without type identifiers is never compatible.
    if (hiresFwPack.getTypeIdentifiers() == null) {
      LogHelper.warn(this, "hiresFirmwarePackage.getTypeIdentifiers() is null");
      return false;
    } else if (hiresFwPack.getTypeIdentifiers().contains(String.valueOf(lcdRegisterNumber))) {
      return true;
    }

    return false;
  }

  /** Checks if the monitor is connected and the monitor program is running. */
  protected final boolean isMonitorProgramRunning() throws ResourceException {
    // Because of the short-circuit, the active program is queried only after the connection check
    // succeeds.
    if (getHiresLCD().checkConnection()
        && HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM == getHiresLCD().getActiveProgram()) {
      return true;
    }
    return false;
  }

  private final HiresLCD hiresLCD;
}
