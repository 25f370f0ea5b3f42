package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Generation1Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Calibrates the EIZO DT generation 1 monitor. This class implements just the basic LCD calibration.
 *
 * @see AbstractEizoDtLcdCalibration
 * @see CalibrationSetting
 */
public class Generation1MonitorCalibration extends AbstractEizoDtLcdCalibration<Generation1Monitor, CalibrationSetting> {

  /**
   * @param monitor The Generation 1 monitor which should be calibrated.
   * @param patternGenerator The DATools pattern generator.
   * @param measurementDevice The measurement device for the calibration.
   * @param qualitySetting The calibration settings.
   * @param qualityDataConsumer Receives the created calibration data.
   * @param progressListeners Listeners informed about the progress.
   * @throws ResourceException see {@link AbstractEizoDtLcdCalibration}
   * @see CalibrationSetting
   */
  public Generation1MonitorCalibration(final Generation1Monitor monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice, final CalibrationSetting qualitySetting, final ResultListener<CalibrationData> qualityDataConsumer, final ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualitySetting, qualityDataConsumer, progressListeners);
  }

  /**
   * Additionally
   * <ul>
   *   <li>{@link RegisterIdent#BACKLIGHT_MIN_VALUE}</li>
   *   <li>{@link RegisterIdent#BACKLIGHT_MAX_VALUE}</li>
   *   <li>{@link RegisterIdent#BACKLIGHT_CONTROL_GAIN_DIV}</li>
   * </ul>
   * will be saved, and {@link RegisterIdent#MAX_BACKLIGHT_PWM_DUTY_CYCLE} and
   * {@link RegisterIdent#MIN_BACKLIGHT_PWM_DUTY_CYCLE} if the monitor has them.
   */
  @Override
  protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() throws ResourceException {
    // The gain divider and both backlight limits are always saved. The two PWM duty cycle
    // registers are saved only when the monitor has them.
    final List<RegisterIdent> list = new ArrayList<>();

    list.add(RegisterIdent.BACKLIGHT_CONTROL_GAIN_DIV);

    list.add(RegisterIdent.BACKLIGHT_MIN_VALUE);
    list.add(RegisterIdent.BACKLIGHT_MAX_VALUE);

    if(getMonitor().hasRegister(RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE)) {
      list.add(RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE);
    }
    if(getMonitor().hasRegister(RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE)) {
      list.add(RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE);
    }

    return list;
  }

  /**
   * The following jobs might be executed:
   * <ul>
   *   <li>{@link JobMeasureBacklightResponseFunction} if {@link #shouldBacklightResponseFunctionBeMeasured()}</li>
   *   <li>{@link JobMeasureNaturalResponseFunction} if {@link #shouldNaturalDisplayResponseFunctionBeMeasured()}</li>
   *   <li>{@link JobCalibrateLookUpTables}</li>
   * </ul>
   */
  @Override
  protected final void initCalibrationSubJobs() throws ResourceException {
    // Jobs are added in the order backlight response, natural response, then look-up tables. The
    // backlight measurement uses an absolute tolerance of 1.
    if (shouldBacklightResponseFunctionBeMeasured()) {
      addSubJobs(createJobMeasureBacklightResponseFunction(new AbsoluteTolerance(Integer.valueOf(1))));
    }

    if (shouldNaturalDisplayResponseFunctionBeMeasured()) {
      addSubJobs(createJobMeasureNaturalResponseFunction());
    }

    // Always added, and added last, whether or not either measurement job was added.
    addSubJob(createJobCalibrateLookUpTables());
  }

}
