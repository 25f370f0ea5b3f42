package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.PixwareMonitorCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217.SE217;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.job.JobCalibrateLookUpTablesConverterBox;

/**
 * Implementation of the calibration for the PIXWARE converter box (SE217).
 * The natural display response is either measured or taken from the monitor,
 * then a sub job is added which calibrates the look up tables of the converter box.
 *
 * @see JobCalibrateLookUpTablesConverterBox
 */
public class ConverterBoxCalibration extends AbstractPixwareMonitorCalibration<SE217> {

  public ConverterBoxCalibration(final SE217 monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice, final PixwareMonitorCalibrationSetting qualitySetting, final ResultListener<CalibrationData> qualityDataConsumer, final ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualitySetting, qualityDataConsumer, progressListeners);
  }

  @Override
  protected final void initCalibrationSubJobs() throws ResourceException {
    // Either the natural response is measured now or the monitor's stored one is used. Exactly one
    // of the two happens before the look-up table job is added.
    if(getQualitySetting().isNaturalDisplayResponseFunctionMeasurementEnabled()) {
      addSubJobs(createJobMeasureNaturalResponseFunction());
    } else {
      // With measurement disabled, a monitor without a stored response fails here, before any sub
      // job is added.
      Verify.notNull("Natural response", getMonitor().getDisplayResponseFunction());
      // A clone is stored so the quality data and the monitor do not share one response object.
      getQualityData().setNaturalResponseFunction(getMonitor().getDisplayResponseFunction().clone());
    }

    // Added after the optional measurement job. It receives the quality data object itself rather
    // than a result listener.
    addSubJob(new JobCalibrateLookUpTablesConverterBox(getMonitor(), getPatternGenerator(), getMeasurementDevice(), 
    		getProgressSupport().asProgressListener(), getQualitySetting(), getQualityData()));
  }

}
