package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterCalibrationQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.PixwareMonitorCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.JobSetNumberRegistersToPercentalValue;
import com.garrolor.dt.quality.api.QualityCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Basic class for EIZO DT PIXWARE monitors.
 *
 * @param <MONITOR> The PIXWARE monitor type which is calibrated.
 *
 * @see CalibrationData#setAnalogDigitalConverterData(AnalogDigitalConverterData)
 */
public abstract class AbstractPixwareMonitorCalibration<MONITOR extends PixwareMonitor>
      extends AbstractEizoDtLcdCalibration<MONITOR, PixwareMonitorCalibrationSetting> {

  /**
   * Stores the converter result in the shared calibration data. The cast assumes getQualityData()
   * holds a CalibrationData, matching the CalibrationData consumer this class is built with; any
   * other type throws ClassCastException.
   */
  private final ResultListener<AnalogDigitalConverterCalibrationQualityData> jobAnalogDigitalConverterCalibrationListener = new ResultListener<AnalogDigitalConverterCalibrationQualityData>() {

    @Override
    public void applyResult(final AnalogDigitalConverterCalibrationQualityData result) {
      getQualityData().setAnalogDigitalConverterData(result.getAnalogDigitalConverterData());
    }
  };

  /**
   * @param monitor The PIXWARE monitor which should be calibrated.
   * @param patternGenerator The DATools pattern generator.
   * @param measurementDevice The measurement device for the calibration.
   * @param calibrationSetting The calibration settings.
   * @param qualityDataConsumer Receives the created calibration data.
   * @param progressListeners Listeners informed about the progress.
   * @throws ResourceException see {@link AbstractEizoDtLcdCalibration}
   * @see PixwareMonitorCalibrationSetting
   */
  protected AbstractPixwareMonitorCalibration(final MONITOR monitor,
                                              final PatternGenerator patternGenerator,
                                              final MeasurementDevice measurementDevice,
                                              final PixwareMonitorCalibrationSetting calibrationSetting,
                                              final ResultListener<CalibrationData> qualityDataConsumer, final ProgressListener... progressListeners)
      throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, calibrationSetting, qualityDataConsumer, progressListeners);
  }

  // ================================================================================================
  // === Jobs used by the sub types.
  // ================================================================================================

  /**
   * Creates the job which calibrates the analog digital converters and stores the result in the quality data.
   */
  protected final QualityCallable<?> createJobAnalogDigitalConverterCalibration() throws ResourceException {
    // The converter job reports progress through this action's own progress support. Its result
    // reaches the quality data only through the listener above.
    return new PixwareADCCalibration(getMonitor(), getPatternGenerator(), getMeasurementDevice(),
                                  getQualitySetting().getAnalogDigitalConverterCalibrationSetting(),
                                  jobAnalogDigitalConverterCalibrationListener, getProgressSupport().asProgressListener());
  }

  /**
   * The values are percentages of each register's range, not raw register values. So 50.0 sets
   * brightness and contrast to half of their ranges each.
   */
  protected final JobSetNumberRegistersToPercentalValue createJobSetDefaultRegisterValues() {
    final Map<RegisterIdent, Double> registerIdentDoublePercentValues = new HashMap<>();

    registerIdentDoublePercentValues.put(RegisterIdent.BRIGHTNESS, 50.0);
    registerIdentDoublePercentValues.put(RegisterIdent.CONTRAST, 50.0);

    return new JobSetNumberRegistersToPercentalValue(getMonitor(), registerIdentDoublePercentValues, getProgressSupport().asProgressListener());
  }

  /**
   * The LUT registers will be excluded from register save support.
   */
  @Override
  protected final Collection<RegisterIdent> getRegisterIdentsToExludeFromRegisterSaveSupport() {
    // A new set is built on every call, so the caller may change it. It covers all five LUT
    // registers of each of the three colour channels, 15 in all. Removing one here puts it back
    // under register save support.
    final Set<RegisterIdent> identsToExclude= new HashSet<>();

    identsToExclude.add(RegisterIdent.LUT_BLUE);
    identsToExclude.add(RegisterIdent.LUT_BLUE_ADDRESS);
    identsToExclude.add(RegisterIdent.LUT_BLUE_DATA_R);
    identsToExclude.add(RegisterIdent.LUT_BLUE_DATA_W);
    identsToExclude.add(RegisterIdent.LUT_BLUE_POS64);
    identsToExclude.add(RegisterIdent.LUT_GREEN);
    identsToExclude.add(RegisterIdent.LUT_GREEN_ADDRESS);
    identsToExclude.add(RegisterIdent.LUT_GREEN_DATA_R);
    identsToExclude.add(RegisterIdent.LUT_GREEN_DATA_W);
    identsToExclude.add(RegisterIdent.LUT_GREEN_POS64);
    identsToExclude.add(RegisterIdent.LUT_RED);
    identsToExclude.add(RegisterIdent.LUT_RED_ADDRESS);
    identsToExclude.add(RegisterIdent.LUT_RED_DATA_R);
    identsToExclude.add(RegisterIdent.LUT_RED_DATA_W);
    identsToExclude.add(RegisterIdent.LUT_RED_POS64);

    return identsToExclude;
  }

  /**
   * Additionally {@link RegisterIdent#RGB_FREQUENCY} and {@link RegisterIdent#RGB_PHASE} will be saved if the
   * monitor uses analog input and has these registers.
   */
  @Override
  protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() throws ResourceException {
    // Analog timing registers come first, then scale mode and the display and user brightness and
    // contrast registers. Those last five are added for every video source.
    final List<RegisterIdent> list = new ArrayList<>();

    // Frequency and phase are only saved for an analog source, and only if the monitor has each
    // register. For a digital source neither is ever added.
    if(!getMonitor().getPixwareVideoSource().isDigital()) {
      if(getMonitor().hasRegister(RegisterIdent.RGB_FREQUENCY)) {
        list.add(RegisterIdent.RGB_FREQUENCY);
      }
      if(getMonitor().hasRegister(RegisterIdent.RGB_PHASE)) {
        list.add(RegisterIdent.RGB_PHASE);
      }
    }

    list.add(RegisterIdent.SCALE_MODE);

    list.add(RegisterIdent.DISP_BRIGHT);
    list.add(RegisterIdent.DISP_CONT);
    list.add(RegisterIdent.BRIGHTNESS);
    list.add(RegisterIdent.CONTRAST);

    return list;
  }
}
