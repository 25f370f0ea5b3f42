/*
 * Saves the current HiresLCD settings as factory defaults. First it stores the EEPROM factory
 * defaults, then it copies three flash sectors (general purpose, LUT identifier, LUTs) into their
 * factory-default counterparts. The source and target arrays are paired by index. Progress runs
 * from 0 to 4: one step for the EEPROM save and one per copied sector.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

public class JobCreateHiresFactoryDefault extends AbstractJobMonitorBackup<HiresLCD, Void> {

	public JobCreateHiresFactoryDefault(final HiresLCD monitor, final ProgressListener... progressListeners) {
		super(monitor, null, null, progressListeners);
	}

	@Override
	protected final Void doCall0() throws Exception {
		FlashAccess flashAccess;

		final FlashSector[] source = {FlashSector.GENERAL_PURPOSE, FlashSector.LUT_IDENTIFIER, FlashSector.LUTS};
		final FlashSector[] target = {FlashSector.GENERAL_PURPOSE_FACTORY_DEFAULT, FlashSector.LUT_IDENTIFIER_FACTORY_DEFAULT, FlashSector.LUTS_FACTORY_DEFAULT};

		int sourcei = 0;
		getProgressSupport().setMaxValue(4);
		getMonitor().getEepromAccess().saveFactoryDefaults();
		getProgressSupport().increment();

		// a failed copy is retried for the same sector, up to 21 attempts in total
		for (int i = 0; i < 21; i++) {
			try {
				// The flash access is fetched again on every attempt rather than reused after a
				// failure.
				flashAccess = getMonitor().getFlashAccess();
				flashAccess.copyFlashSector(source[sourcei], target[sourcei]);
				// The index moves forward only after a copy succeeds; on an exception it stays
				// put, so the next attempt repeats the same sector.
				sourcei++;
				getProgressSupport().increment();
				if (sourcei == source.length) {
					return null;
				}
			} catch (final ResourceException e) {
				LogHelper.warn(JobResetHiresToFactoryDefault.class, "Copy flash sector " + source[sourcei] + " to " + target[sourcei] + " failed one time");
			}
		}
		// Reached only when the attempts run out. sourcei then points at the sector that was still
		// failing.
		throw new ResourceException("Copy flash sector " + source[sourcei] + " to " + target[sourcei] + " failed");
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		return 10;
	}

	@Override
	protected final void initSubJobs() {
	}

}
