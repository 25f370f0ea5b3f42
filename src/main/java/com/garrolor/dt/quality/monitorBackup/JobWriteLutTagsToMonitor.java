package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LutTagReadWritable;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 *
 * @param <MONITOR>
 * @param <TYPE>
 * type for the result of the Job, here null, the subclasses should
 * instantiate for their own needs
 *
 */
public class JobWriteLutTagsToMonitor<MONITOR extends LaDis, TYPE>
		extends AbstractQualityJob<MONITOR, TYPE> {

	private LutTagReadWritable lutTagReadWritable;
	private final Map<Byte, String> tagsToWrite;

	/**
	 * Loads the tags already stored in EEPROM, so the later write keeps tags for LUTs this job
	 * does not change.
	 */
	public JobWriteLutTagsToMonitor(MONITOR monitor,
			ResultListener<TYPE> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		super(monitor, null, null, resultListener, progressListeners);

		// read set values from monitor
		tagsToWrite = getLutTagReadWritable().read(monitor.getEepromAccess());
	}

	@Override
	public final void cleanUp(boolean abnormalTermination) {}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return false;
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return false;
	}

	@Override
	protected final void initSubJobs() {
	}

	@Override
	protected final TYPE doCall0() throws ResourceException {

		MONITOR monitor = getMonitor();

		List<? extends LutIdentifier> allIdents = LutAccessHelper
				.getLutIdentifiers(monitor);
		boolean gammaModelFound = false;
		for (LutIdentifier lutIdentifier : allIdents) {
			// Tag keys are the LUT number plus one, cast to byte. LUT 0 maps to key 1, and numbers
			// above 126 wrap to negative keys.
			byte lutNumber = (byte) (lutIdentifier.getLutNumber().getValue()
					.intValue() + 1);

			String gammaModelTag = null;
			// A LUT without gamma model data is skipped. Its stored tag is left as it is.
			if (lutIdentifier.getGammaModelData() == null) {
				continue;
			}
			gammaModelFound = true;
			gammaModelTag = lutIdentifier.getGammaModelData().getModelTag();

			// Only a non-null tag that differs from the stored one replaces it. A null tag leaves
			// the stored value.
			if (gammaModelTag != null && !gammaModelTag.equals(tagsToWrite.get(lutNumber))) {
				tagsToWrite.put(lutNumber, gammaModelTag);
			}
		}
		// No LUT has gamma model data, e.g. after a reset to firmware defaults erased the LUT
		// identifiers: nothing is written, so the tags read before the reset are not put back.
		if (!gammaModelFound) {
			return null;
		}

		try {
			getLutTagReadWritable().write(monitor.getEepromAccess(), tagsToWrite);
			// The OSD is reinitialised only after a successful write. An encoding failure is only
			// logged, and the job still returns null.
			monitor.reinitOSD();
		} catch (UnsupportedEncodingException e) {
			LogHelper.error(this, "Exception while writing Gamma model tags to the monitor", e);
		}
		return null;

	}

	/**
	 * Created on first use with the monitor's maximum tag size. The constructor's read and the
	 * later write share this instance.
	 */
	private LutTagReadWritable getLutTagReadWritable() {
		if (lutTagReadWritable == null) {
			lutTagReadWritable = new LutTagReadWritable(getMonitor().getLutTagMaxSize());
		}
		return lutTagReadWritable;
	}


	@Override
	protected final int doGetEstimatedRunningTimeInSeconds() {
		return 1;
	}
}
