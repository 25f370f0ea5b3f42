/*
 * Assembles the ordered sub-jobs of a full Pixware monitor calibration. initCalibrationSubJobs
 * queues optional default-register and preparation steps, a backlight sensor calibration (sensor 4
 * where the backlight has one, otherwise sensor 3), an optional converter calibration and optional
 * response-function measurements. Only after a sensor-4 calibration does it add backlight margin
 * and min/max luminance jobs, and it ends with look-up-table calibration. Jobs exchange results
 * through the shared quality data.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.PixwareMonitorCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor3Pixware;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor4Pixware;
import com.garrolor.dt.quality.api.JobDetermineBacklightMarginParameters;
import com.garrolor.dt.quality.api.JobDetermineBacklightMinMaxLuminances;
import com.garrolor.dt.quality.api.QualityJob;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PixwareMonitorCalibration
        extends AbstractPixwareMonitorCalibration<PixwareMonitor> {

	public PixwareMonitorCalibration(PixwareMonitor monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			PixwareMonitorCalibrationSetting calibrationSetting,
			ResultListener<CalibrationData> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		
		super(monitor, patternGenerator, measurementDevice, calibrationSetting, resultListener, progressListeners);
	}

	/**
	 * Returns the preparation jobs for natural response measurement followed by the sensor-4 job,
	 * whose listener stores the sensor-4 result in the quality data for later jobs.
	 */
	protected final Queue<? extends QualityJob<? extends Monitor, ?>> createJobCalibrateBacklightSensor4Pixware(){
		Queue<QualityJob<? extends Monitor,?>> queue = new ConcurrentLinkedQueue<>();
		queue.addAll(createJobPrepareMonitorForNaturalResponseMeasurement());
		queue.add(new JobCalibrateBacklightSensor4Pixware(
				getMonitor(), 
				getPatternGenerator(), 
				getMeasurementDevice(), 
				new ResultListener<BacklightSensor4CalibrationData>() {
					
					@Override
					public void applyResult(BacklightSensor4CalibrationData result) throws Exception {
						getQualityData().setBacklightSensor4CalibrationData(result);
					}}, 
				getQualitySetting().getBacklightSensor4CalibrationSetting(),
				getProgressSupport().asProgressListener()));
		return queue;
	}

	@Override
	protected final void initCalibrationSubJobs() throws ResourceException {
		
		// Default register values are applied only for a digital video source, and before the
		// preparation job.
		if (getMonitor().getPixwareVideoSource().isDigital()){
			addSubJob(createJobSetDefaultRegisterValues());
		}

		addSubJob(new JobPreparePixwareSdk2MonitorForCalibration(
				getMonitor(), getProgressSupport().asProgressListener()));
		
		// Set only when the sensor-4 path is taken; it decides whether the margin and min/max
		// luminance jobs are queued further down.
		boolean shouldBacklightSensor4BeCalibrated = false;
		if (getQualitySetting().getBacklightSensor4CalibrationSetting().isCalibrationEnabled()){
			Backlight backlight = getMonitor().getBacklight();
			// A null backlight, or one without sensor 4, falls back to sensor 3, and the flag
			// stays false.
			if (backlight != null && backlight.hasBacklightSensor4()){
				addSubJobs(createJobCalibrateBacklightSensor4Pixware());
				shouldBacklightSensor4BeCalibrated = true;
			}else{			
				addSubJob(new JobCalibrateBacklightSensor3Pixware(
						getMonitor(), 
						getPatternGenerator(), 
						getProgressSupport().asProgressListener()));
			}
		}

		// Both the monitor's capability and the setting must allow the converter calibration.
		if (getMonitor().isADCCalibrationPossible()) {
			if (getQualitySetting().isAnalogDigitalConverterCalibrationEnabled()) {
				addSubJob(createJobAnalogDigitalConverterCalibration());
			}
		}
		
		if (shouldBacklightResponseFunctionBeMeasured()){
			// The backlight response is measured with an absolute tolerance of 10.
			addSubJobs(createJobMeasureBacklightResponseFunction(new AbsoluteTolerance(10)));
		}
		if (shouldNaturalDisplayResponseFunctionBeMeasured()) {
			addSubJobs(createJobMeasureNaturalResponseFunction());
		}
		// These jobs run after the response measurements and take the quality data, which by run
		// time may hold the sensor-4 result; margin parameters are queued before min/max
		// luminances.
		if (shouldBacklightSensor4BeCalibrated){
			addSubJob(new JobDetermineBacklightMarginParameters(
					getMonitor(), 
					getPatternGenerator(), 
					getQualityData(), 
					getProgressSupport().asProgressListener()));
			addSubJob(new JobDetermineBacklightMinMaxLuminances(
					getMonitor(), 
					getPatternGenerator(), 
					getQualitySetting(), 
					getQualityData(), 
					getProgressSupport().asProgressListener()));
		}
		// Look-up-table calibration is always queued last, after every optional step.
		addSubJob(createJobCalibrateLookUpTables());	
	}	
}
