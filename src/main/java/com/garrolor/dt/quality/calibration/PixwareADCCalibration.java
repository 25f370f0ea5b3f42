/*
 * Runs an analog-to-digital converter calibration on a Pixware monitor as an ordered queue of
 * sub-jobs. initActionSubJobs queues a monitor preparation job, then a job that raises backlight
 * brightness to full when the external-sensor method is chosen, and then the converter job that a
 * factory builds from the setting. The converter job reports its result to a listener field, which
 * writes it into the quality data made by createQualityData.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterCalibrationQualityData;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.setting.AnalogDigitalConverterCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.PixwareADCCalibrationMethod;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.AbstractQualityAction;
import com.garrolor.dt.quality.api.JobSetNumberRegistersToPercentalValue;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.job.adc.ADCCalibrationJobFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PixwareADCCalibration
        extends AbstractQualityAction<PixwareMonitor, AnalogDigitalConverterCalibrationQualityData, AnalogDigitalConverterCalibrationSetting> {

	/**
	 * Passed to the converter job in initActionSubJobs; each result it reports is stored through
	 * setAnalogDigitalConverterData in this action's quality data.
	 */
	private final ResultListener<AnalogDigitalConverterData> jobAnalogDigitalConverterCalibrationListener = new ResultListener<AnalogDigitalConverterData>() {

		@Override
		public void applyResult(AnalogDigitalConverterData result) {
				getQualityData().setAnalogDigitalConverterData(result);
		}
	};

	public PixwareADCCalibration(PixwareMonitor monitor, PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice, AnalogDigitalConverterCalibrationSetting qualitySetting,
			ResultListener<AnalogDigitalConverterCalibrationQualityData> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		
		super(monitor, patternGenerator, measurementDevice, qualitySetting, resultListener, progressListeners);
	}
	
	protected final JobSetNumberRegistersToPercentalValue createJobSetBacklightBrightnessToMaximum() {
		// A single-entry map: only the backlight brightness register is changed, and it is set to
		// 100.0, a percentage value for this job.
		Map<RegisterIdent, Double> registerValueMap = new HashMap<RegisterIdent, Double>();
		registerValueMap.put(RegisterIdent.BACKLIGHT_BRIGHTNESS, 100.0);		

		return new JobSetNumberRegistersToPercentalValue(
				getMonitor(), 
				registerValueMap, 
				getProgressSupport().asProgressListener());
	}

	@Override
	protected final AnalogDigitalConverterCalibrationQualityData createQualityData(MonitorInfo monitorInfo,
			MeasurementDeviceInfo measurementDeviceInfo) {
		return new AnalogDigitalConverterCalibrationQualityData(monitorInfo, measurementDeviceInfo);
	}

	/**
	 * The queue order is the run order: preparation first, then the optional brightness step, then
	 * the converter job. Both listeners are forwarded only to the factory-built job.
	 */
	protected final Queue<QualityJob<? extends Monitor, ?>> createSubjobs(
			ResultListener<AnalogDigitalConverterData> resultListener, ProgressListener progressListener)
			throws ResourceException {

		Queue<QualityJob<? extends Monitor, ?>> queue = new ConcurrentLinkedQueue<>();
		
		queue.add(new JobPreparePixwareSdk2MonitorForCalibration(getMonitor()));
		
		// Brightness goes to maximum only for the external-sensor method; the method from the
		// setting must be non-null, because equals is called on it.
		if (getQualitySetting().getCalibrationMethod().equals(PixwareADCCalibrationMethod.EXTERNAL_SENSOR)) {
			queue.add(createJobSetBacklightBrightnessToMaximum());
		}
		// The factory chooses the concrete converter job from the setting, and it is queued last
		// so that it runs after the monitor is prepared.
		queue.add(ADCCalibrationJobFactory.createJob(getQualitySetting(), getMonitor(), getMeasurementDevice(), resultListener, progressListener));

		return queue;
	}

	@Override
	protected final void initActionSubJobs() throws ResourceException {
		// Uses the listener field so the converter result lands in the quality data, and the
		// shared progress support so sub-job progress is reported through this action.
		addSubJobs(createSubjobs(jobAnalogDigitalConverterCalibrationListener, getProgressSupport().asProgressListener()));
	}

}
