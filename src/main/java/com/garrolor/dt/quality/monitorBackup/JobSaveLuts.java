/*
 * Reads every valid LUT from an EIZO monitor and turns each into backup data. The LUT identifiers
 * the monitor reports are first filtered to the valid ones, and that count sets the progress
 * range. Each valid LUT is then read as raw values through the monitor's LUT access, and a null
 * read is skipped. Each table that was read becomes a MonitorBackupLutData, holding the
 * identifier's raw data, the word-converted values, the storage position, the LUT number and the
 * active flag.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupLutData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JobSaveLuts<MONITOR extends EizoDtMonitor> extends
		AbstractJobMonitorBackup<MONITOR, List<MonitorBackupLutData>> {

	public JobSaveLuts(MONITOR monitor,
			ResultListener<List<MonitorBackupLutData>> resultListener,
			ProgressListener... progressListeners) {
		super(monitor, null, resultListener, progressListeners);
	}

	@Override
	protected void initSubJobs() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected final List<MonitorBackupLutData> doCall0() throws Exception {

		List<LutIdentifier> identifierList = new ArrayList<LutIdentifier>();
		List<? extends LutIdentifier> allIdents = LutAccessHelper
				.getLutIdentifiers(getMonitor());

		for (LutIdentifier lutIdentifier : allIdents) {
			if (lutIdentifier.isValid()) {
				identifierList.add(lutIdentifier);
			}
		}
		// The range is the number of valid identifiers, and the loop below increments once per
		// identifier even when a read returns null, so progress ends exactly at the maximum.
		getProgressSupport().setMaxValue(identifierList.size());

		// Because this is a HashMap, the result list follows the map's iteration order, not the
		// order in which the identifiers were reported.
		Map<LutIdentifier, int[]> lutValuesMap = new HashMap<LutIdentifier, int[]>();
		// The cast throws ClassCastException if the monitor's LUT access is not a HiresLutAccess,
		// which ends the job before any LUT is read.
		HiresLutAccess lutAccess = (HiresLutAccess) getMonitor().getLutAccess();
		for (LutIdentifier lutIdentifier : identifierList) {
			int[] values = lutAccess.readRawLutData(lutIdentifier);
			if (values != null) {
				lutValuesMap.put(lutIdentifier, values);
			}
			getProgressSupport().increment();
		}

		List<MonitorBackupLutData> result = new ArrayList<MonitorBackupLutData>(
				lutValuesMap.size());

		for (Map.Entry<? extends LutIdentifier, int[]> entry : lutValuesMap
				.entrySet()) {
			LutIdentifier identifier = entry.getKey();
			result.add(new MonitorBackupLutData(identifier.getRawData(), Word
					.convertWordData(entry.getValue()), Long
					.valueOf(identifier.getStoragePosition().longValue()),
					identifier.getLutNumber(), Boolean.valueOf(identifier
							.isActive())));
		}
		return result;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds()
			throws ResourceException {
		return 5;
	}

}
