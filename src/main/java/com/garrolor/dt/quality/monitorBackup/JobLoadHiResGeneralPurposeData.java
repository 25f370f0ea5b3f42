/*
 * Restores saved general-purpose data to a HiresLCD by erasing the GENERAL_PURPOSE flash sector
 * and writing the bytes from offset 0. If the restore fails, cleanUpAfterError erases that sector
 * and all LUTs, then the original exception is rethrown to the caller.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.io.IOException;

public class JobLoadHiResGeneralPurposeData extends AbstractJobMonitorBackup<HiresLCD, Void> {

	private final byte[] generalPurposeRawData;

    

	public JobLoadHiResGeneralPurposeData(final byte[] aGeneralPurposeRawData, final HiresLCD monitor, final ProgressListener ... progressListeners) throws NullPointerException {
		super(monitor, null, null, progressListeners);
		Verify.notNull("generalPurposeRawData", aGeneralPurposeRawData);

		generalPurposeRawData = aGeneralPurposeRawData;
	}



	public final byte[] getGeneralPurposeRawData() {
		return generalPurposeRawData;
	}

	@Override
	protected final Void doCall0() throws Exception {
		try {
			final FlashSector flashSector = FlashSector.GENERAL_PURPOSE;
			final FlashAccess flashAccess = getMonitor().getFlashAccess();
			// The sector is erased before the write, because the write goes to that sector
			// starting at offset 0.
			flashAccess.eraseFlashSector(flashSector);
			flashAccess.writeFlashData(flashSector, 0, generalPurposeRawData);
			// Drops the monitor's cached copy so later reads see the newly written data.
			getMonitor().resetCachedGeneralPurposeData();
		} catch (final ResourceException e) {
			// Only these three exception types trigger cleanup; any other exception escapes
			// without erasing anything. If the cleanup itself throws, that exception replaces the
			// original one.
			cleanUpAfterError();
			throw e;
		} catch (final IllegalArgumentException e) {
			cleanUpAfterError();
			throw e;
		} catch (final IOException e) {
			cleanUpAfterError();
			throw e;
		}
		return null;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 5;
	}

	@Override
	protected void initSubJobs() {
	}

	/**
	 * Wraps an IOException from the erase in a ResourceException. If the erase fails, the LUT
	 * erase is skipped.
	 */
	private void cleanUpAfterError() throws ResourceException {
		final FlashAccess flashAccess = getMonitor().getFlashAccess();
		try {
			flashAccess.eraseFlashSector(FlashSector.GENERAL_PURPOSE);
		} catch (final IOException e) {
			throw new ResourceException(e);
		}
		LutAccessHelper.eraseAllLuts(getMonitor());
	}
}
