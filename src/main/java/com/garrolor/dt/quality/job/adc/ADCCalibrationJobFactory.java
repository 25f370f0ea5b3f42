/*
 * Chooses and builds the ADC calibration job for a monitor based on the setting's calibration
 * method and the monitor's type and registers. The external-sensor method yields a monochrome or
 * SDK 2 job, and the Cobalt internal method yields a Cobalt job. The internal-sensor method leaves
 * the switch and reaches the SDK 2 internal-sensor job built after it, as does an external-sensor
 * request when ADC calibration is not possible.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.setting.AnalogDigitalConverterCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.quality.api.QualityJob;

public final class ADCCalibrationJobFactory {

	private ADCCalibrationJobFactory() {
	}
	
	public static QualityJob <? extends PixwareMonitor, AnalogDigitalConverterData> createJob(
		AnalogDigitalConverterCalibrationSetting calibrationSetting,
		PixwareMonitor monitor,
		MeasurementDevice md,
		ResultListener <AnalogDigitalConverterData> resultListener,
		ProgressListener... progressListeners) throws ResourceException {
			
		switch (calibrationSetting.getCalibrationMethod()) {
			
		case EXTERNAL_SENSOR:
			if (!monitor.isADCCalibrationPossible()) {
				break;
			}
			// The monochrome job is chosen only when the green-routing register exists and reads
			// exactly 1. A missing register or any other value selects the SDK 2 job.
			if ((monitor.hasRegister(RegisterIdent.ROUTE_GREEN_TO_RED_AND_BLUE))
				&& (1 == monitor.getNumberRegister(RegisterIdent.ROUTE_GREEN_TO_RED_AND_BLUE).getValue().longValue())) {
				return new JobAnalogDigitalConverterCalibrationRevEMonochrome(monitor, md, calibrationSetting, resultListener, progressListeners);
			} else {
				return new JobAnalogDigitalConverterCalibrationSdk2(monitor, md, calibrationSetting, resultListener, progressListeners);
			}
		case INTERNAL_SENSOR_COBALT:
			// A monitor that is not a Cobalt display throws IllegalStateException rather than
			// being cast.
			if (!(monitor instanceof PixwareCobaltDisplay)) {
				throw new IllegalStateException(
					"Invalid monitor type " + monitor.getDeviceType() + 
						" for INTERNAL_SENSOR_COBALT calibration.");
			}
			// No measurement device is passed here; the monitor's own pattern generator is used
			// instead.
			return 
				new JobInternalADCCalibrationCobalt(
					(PixwareCobaltDisplay) monitor, 
					monitor.getPatternGenerator(),
					calibrationSetting, 
					resultListener, 
					progressListeners);
		case INTERNAL_SENSOR:
		    break;
		    // Any method not listed above throws IllegalStateException.
		    default:
		        throw new IllegalStateException(
			    "Invalid calibration method: " + calibrationSetting.getCalibrationMethod());
		}
		// Internal sensor calibration on SDK 2 monitors
		if (!(monitor instanceof PixwareSdk2Monitor)) {
		    throw new IllegalStateException(
			"Invalid monitor type " + monitor.getDeviceType() + 
				" for INTERNAL_SENSOR calibration.");
		}
		// The calibration setting and measurement device are not passed to this job.
		return 
			new JobInternalADCCalibrationSdk2(
				(PixwareSdk2Monitor) monitor, 
				monitor.getPatternGenerator(),
				resultListener, 
				progressListeners);
	}
}
