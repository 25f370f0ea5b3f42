/*
 * Builds the sub-job sequence for calibrating an offline monitor on top of AbstractCalibration. In
 * initCalibrationSubJobs the natural display response is either measured by queued jobs or copied
 * from the monitor, and a look-up-table calibration job is then queued last, working on the same
 * quality data. This class adds no preparation jobs of its own and names no registers to save
 * afterwards.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.OfflineMonitorCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractCalibration;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesOfflineMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OfflineMonitorCalibration
        extends AbstractCalibration<OfflineMonitor, OfflineMonitorCalibrationSetting> {

	public OfflineMonitorCalibration(OfflineMonitor monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			OfflineMonitorCalibrationSetting calibrationSetting,
			ResultListener<CalibrationData> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		
		super(monitor, patternGenerator, measurementDevice, calibrationSetting, resultListener, progressListeners);
	}

	@Override
	protected final QualityJob<? extends Monitor, ?> createJobCalibrateLookUpTables() {
		// The job receives the calibration's own quality data object, so it sees the natural
		// response stored there by initCalibrationSubJobs.
		return new JobCalibrateLookUpTablesOfflineMonitor(
				getMonitor(), 
				getPatternGenerator(), 
				getMeasurementDevice(), 
				getProgressSupport().asProgressListener(), 
				getQualitySetting(), 
				getQualityData());
	}

	@Override
	protected final Queue<QualityJob<? extends Monitor, ?>> createJobPrepareMonitorForNaturalResponseMeasurement() {
		// Returns an empty queue, so this class contributes no preparation jobs.
		return new ConcurrentLinkedQueue<>();
		
	}
	
	@Override
	protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() {
		// Returns a new empty list on each call, so no registers are named for saving after
		// calibration.
		return new ArrayList<>();
	}
	
	@Override
	protected final void initCalibrationSubJobs() throws ResourceException {
		if (getQualitySetting().isNaturalDisplayResponseFunctionMeasurementEnabled()){
			addSubJobs(createJobMeasureNaturalResponseFunction());
		}else{
			// Without a measurement, the monitor's stored response is the only source, so a
			// missing one is rejected here before the look-up-table job is queued.
			Verify.notNull("Natural response", getMonitor().getDisplayResponseFunction());
			// A clone is stored, so the quality data holds its own object rather than the
			// monitor's.
			getQualityData().setNaturalResponseFunction(getMonitor().getDisplayResponseFunction().clone());
		}
		
		// Queued after the response step, whichever branch supplied it.
		addSubJob(createJobCalibrateLookUpTables());
	}
}
