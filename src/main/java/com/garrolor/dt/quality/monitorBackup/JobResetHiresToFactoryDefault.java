/*
 * Restores a HiRes monitor's EEPROM and three flash sectors (general purpose, LUT identifier,
 * LUTs) from their factory default copies, then writes back the working hours and backlight hours
 * read at the start. doCall0 reads both counters first, restores the EEPROM, and then copies the
 * sectors in order using one retry budget shared by all of them. After the last copy it resets the
 * monitor's cached register values, LUT identifiers and general purpose data before writing the
 * counters back. Progress runs in five steps: one for the EEPROM, one for each of the three
 * sectors, and one for the counters.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

/**
 * Resets a HiRes monitor to factory default while respecting the current working hours.
 */
public class JobResetHiresToFactoryDefault extends AbstractJobMonitorBackup<HiresLCD, Void> {

  public JobResetHiresToFactoryDefault(final HiresLCD monitor, final ProgressListener... progressListeners) {
    super(monitor, null, null, progressListeners);
  }

  @Override
  protected final Void doCall0() throws Exception {
    // working hours and backlight hours are kept across the reset
    final NumberRegister workingHoursRegister =
      getMonitor().getNumberRegister(RegisterIdent.WORKING_HOURS);
    final NumberRegister backlightOnRegister =
      getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL);

    // Read before any restore step runs, so these values are the ones from before the reset.
    final long workingHours = workingHoursRegister.getValue().longValue();
    final long backlightOnHours = backlightOnRegister.getValue().longValue();

    // source[i] is copied into target[i], so both arrays must keep the same length and matching
    // order.
    final FlashSector[] source =
      new FlashSector[] {
          FlashSector.GENERAL_PURPOSE_FACTORY_DEFAULT,
          FlashSector.LUT_IDENTIFIER_FACTORY_DEFAULT,
          FlashSector.LUTS_FACTORY_DEFAULT };
    final FlashSector[] target =
      new FlashSector[] { FlashSector.GENERAL_PURPOSE, FlashSector.LUT_IDENTIFIER, FlashSector.LUTS };

    // Five steps: one for the EEPROM restore, three for the sector copies and one for writing back
    // the counters.
    getProgressSupport().setMaxValue(5);

    getMonitor().getEepromAccess().restoreFactoryDefaults();
    getProgressSupport().increment();

    // Index of the sector pair to copy next. It advances only after a successful copy, so a failed
    // copy is retried on the same pair.
    int index = 0;

    // failed copies are retried; the loop ends after all sectors are copied or the attempts are used up
    for (int i = 0; i < 21; ++i) {
      try {
        getMonitor().getFlashAccess().copyFlashSector(source[index], target[index]);

        ++index;
        getProgressSupport().increment();

        if (index == source.length) {
          getMonitor().resetCachedRegisterValues(false);
          LutAccessHelper.resetCachedLutIdentifiers(getMonitor());
          getMonitor().resetCachedGeneralPurposeData();

          workingHoursRegister.setValue(workingHours);
          workingHoursRegister.prog();

          backlightOnRegister.setValue(backlightOnHours);
          backlightOnRegister.prog();

          getProgressSupport().increment();
          return null;
        }
      }
      catch (final ResourceException re) {
        // index has not advanced yet, so the message names the pair that just failed.
        LogHelper.warn(JobResetHiresToFactoryDefault.class, "Copy flash sector " + source[index] + " to "
          + target[index] + " failed one time");
      }
    }

    // Reached only when all 21 attempts pass without three successful copies; index still names
    // the pair that was pending.
    throw new ResourceException("Copy flash sector " + source[index] + " to " + target[index] + " failed");
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() {
    return 10;
  }

  @Override
  protected final void initSubJobs() {
    // no sub jobs so far
  }
}
