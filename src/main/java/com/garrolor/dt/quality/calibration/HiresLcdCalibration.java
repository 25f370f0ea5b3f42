package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.monitor.feature.ColorMatrix;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.calibration.BacklightSensor4CalibrationData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.setting.BacklightSensor4CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.HiresLcdCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.JobCalibrateBacklightSensor4Hires;
import com.garrolor.dt.quality.api.JobCalibrateColorMatrix;
import com.garrolor.dt.quality.api.JobCalibrateFrontSensorRanges;
import com.garrolor.dt.quality.api.JobCalibrateRearLUT;
import com.garrolor.dt.quality.api.JobWaitForStableBacklight;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Calibrates the EIZO DT Hires LCD. The single steps are described at
 * {@link #initCalibrationSubJobs()}.
 *
 * @see AbstractEizoDtLcdCalibration
 * @see HiresLcdCalibrationSetting
 */
public class HiresLcdCalibration extends AbstractEizoDtLcdCalibration<HiresLCD, HiresLcdCalibrationSetting> {

  /**
   * @param monitor The Hires LCD which should be calibrated.
   * @param patternGenerator The DATools pattern generator.
   * @param measurementDevice The measurement device for the calibration.
   * @param qualitySetting The calibration settings.
   * @param qualityDataConsumer Receives the created calibration data.
   * @param progressListeners Listeners informed about the progress.
   * @throws ResourceException see {@link AbstractEizoDtLcdCalibration}
   * @see HiresLcdCalibrationSetting
   */
  public HiresLcdCalibration(final HiresLCD monitor, final PatternGenerator patternGenerator, final MeasurementDevice measurementDevice, final HiresLcdCalibrationSetting qualitySetting,
      final ResultListener<CalibrationData> qualityDataConsumer, final ProgressListener... progressListeners) throws ResourceException {
    super(monitor, patternGenerator, measurementDevice, qualitySetting, qualityDataConsumer, progressListeners);
  }

  /**
   * Creates the job which calibrates the backlight sensor 4 of the Hires LCD and stores its result in the quality data.
   */
  protected final JobCalibrateBacklightSensor4Hires createJobCalibrateBacklightSensor4Hires() {
    return new JobCalibrateBacklightSensor4Hires(getMonitor(), getPatternGenerator(), getMeasurementDevice(), new ResultListener<BacklightSensor4CalibrationData>() {
      @Override
      public void applyResult(final BacklightSensor4CalibrationData backlightSensor4CalibrationData) throws Exception {
        getQualityData().setBacklightSensor4CalibrationData(backlightSensor4CalibrationData);
      }
    }, getQualitySetting().getBacklightSensor4CalibrationSetting(), getProgressSupport().asProgressListener());
  }

  /**
   * Additionally
   * <ul>
   *   <li>{@link RegisterIdent#BACKLIGHT_CONTROL_GAIN_MULT}</li>
   *   <li>{@link RegisterIdent#BACKLIGHT_CONTROL_GAIN_DIV}</li>
   * </ul>
   * will be saved, and {@link RegisterIdent#MAX_BACKLIGHT_PWM_DUTY_CYCLE} and
   * {@link RegisterIdent#MIN_BACKLIGHT_PWM_DUTY_CYCLE} if the monitor has them.
   */
  @Override
  protected final Collection<RegisterIdent> getRegisterIdentsToSaveAfterCalibration() throws ResourceException {
    final List<RegisterIdent> list = new ArrayList<>();

    list.add(RegisterIdent.BACKLIGHT_CONTROL_GAIN_DIV);
    list.add(RegisterIdent.BACKLIGHT_CONTROL_GAIN_MULT);

    if(getMonitor().hasRegister(RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE)) {
      list.add(RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE);
    }
    if(getMonitor().hasRegister(RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE)) {
      list.add(RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE);
    }

    return list;
  }

  /**
   * <ul>
   *   <li>{@link JobCalibrateBacklightSensor4Hires}
   *       if the backlight has a backlight sensor 4 and its calibration is enabled</li>
   *   <li>{@link JobMeasureBacklightResponseFunction} if {@link #shouldBacklightResponseFunctionBeMeasured()}</li>
   *   <li>{@link JobCalibrateFrontSensorRanges} if
   *       {@link #shouldBacklightResponseFunctionBeMeasured()}
   *       or {@link #shouldNaturalDisplayResponseFunctionBeMeasured()} and
   *       a front sensor is defined in the monitor ({@link HiresLCD#getFrontSensor()} != null)</li>
   *   <li>{@link JobWaitForStableBacklight} if a color gamut other than native is set
   *       or {@link #shouldNaturalDisplayResponseFunctionBeMeasured()}</li>
   *   <li>{@link JobMeasureNaturalResponseFunction} if {@link #shouldNaturalDisplayResponseFunctionBeMeasured()},
   *       otherwise the natural response is taken from the monitor</li>
   *   <li>{@link JobCalibrateRearLUT} and a {@link JobCalibrateColorMatrix} per color gamut
   *       if a color gamut other than native is set</li>
   *   <li>{@link JobCalibrateLookUpTables}</li>
   * </ul>
   */
  @Override
  protected final void initCalibrationSubJobs() throws ResourceException {

    // These locals are captured by the lambdas further down. The setting is typed as the base
    // CalibrationSetting because only its gamuts and measurement count are needed.
    final HiresLCD monitor = getMonitor();
    final PatternGenerator patternGenerator = getPatternGenerator();
    final MeasurementDevice measurementDevice = getMeasurementDevice();
    final CalibrationSetting calibrationSetting = getQualitySetting();

    // Sensor 4 calibration is the first job. It is added only when a backlight exists, has sensor
    // 4, and the sensor 4 setting enables calibration.
    final Backlight backlight = getMonitor().getBacklight();
    if (backlight != null &&
        backlight.hasBacklightSensor4() &&
        getQualitySetting().getBacklightSensor4CalibrationSetting().isCalibrationEnabled()) {
      addSubJob(createJobCalibrateBacklightSensor4Hires());
    }

    if (shouldBacklightResponseFunctionBeMeasured()) {
      addSubJobs(createJobMeasureBacklightResponseFunction(new AbsoluteTolerance(Integer.valueOf(1))));
    }

    // Evaluated once and reused for the front sensor, backlight wait and natural response
    // decisions.
    final boolean shouldCalibrateNaturalDisplayResponse = shouldNaturalDisplayResponseFunctionBeMeasured();

    // Front sensor ranges are calibrated only if at least one response measurement is scheduled
    // and the monitor defines a front sensor.
    if ((shouldBacklightResponseFunctionBeMeasured() || shouldCalibrateNaturalDisplayResponse) &&
        monitor.getFrontSensor() != null) {
      addSubJob(createJobCalibrateFrontSensorRanges());
    }

    final Collection<ColorGamut> colorGamuts = calibrationSetting.getColorGamuts();

    // True if any gamut is not native. An empty gamut collection gives false, so no rear LUT or
    // colour matrix job is added.
    final boolean shouldCalibrateRgbFxLinearity = colorGamuts.stream()
      .anyMatch((colorGamut) -> colorGamut.getType() != ColorGamut.Type.Native);

    // The wait is added only when a natural response measurement or the rear LUT and matrix jobs
    // follow it.
    if((shouldCalibrateRgbFxLinearity || shouldCalibrateNaturalDisplayResponse)) {
      addSubJob(new JobWaitForStableBacklight(monitor, patternGenerator, measurementDevice, getProgressSupport().asProgressListener()));
    }

    // Captured by the lambdas below, so the jobs read and write this action's data when they run,
    // not when they are created.
    final CalibrationData calibrationData = getQualityData();

    if (shouldCalibrateNaturalDisplayResponse) {
      addSubJobs(createJobMeasureNaturalResponseFunction());
    } else {
      // Without measurement, the natural response comes from the monitor instead.
      setNaturalResponseFromMonitor();
    }

    if(shouldCalibrateRgbFxLinearity) {
      // The rear LUT is always calibrated against sRGB, whatever gamuts are configured. Its block
      // and response are stored for the colour matrix jobs that follow.
      addSubJob(new JobCalibrateRearLUT(monitor, patternGenerator, measurementDevice, ColorGamut.SRGB, calibrationSetting.getNumberOfMeasurementsForNaturalDisplayResponseFunction(),
                                        (rearLutBlock) -> calibrationData.setRearLUTBlock(rearLutBlock),
                                        (rearLutDisplayResponse) -> calibrationData.setRearLUTDisplayResponse(rearLutDisplayResponse),
                                        getProgressSupport().asProgressListener()));

      // One matrix job per configured gamut, native ones included. Each reads the rear LUT block
      // and response through suppliers when it runs, and stores its matrix and response under its
      // own gamut.
      for (ColorGamut colorGamut: colorGamuts) {
        addSubJob(new JobCalibrateColorMatrix(monitor, patternGenerator, measurementDevice, colorGamut, calibrationSetting.getNumberOfMeasurementsForNaturalDisplayResponseFunction(),
                                              () -> calibrationData.getRearLUTBlock(), () -> calibrationData.getRearLUTDisplayResponse(),
                                              (ColorMatrix r) -> calibrationData.putColorMatrix(colorGamut,  r),
                                              (DisplayResponseFunction r) ->  calibrationData.putColorGamutDisplayResponse(colorGamut, r),
                                              getProgressSupport().asProgressListener()));
      }
    }

    // Always added, and added last.
    addSubJob(createJobCalibrateLookUpTables());
  }


  private boolean isBacklightSensor4CalibrationPossibleAndEnabled() throws ResourceException {
    final Backlight backlight = getMonitor().getBacklight();

    if (backlight == null ||
        Backlight.BacklightSensorType.BACKLIGHT_SENSOR_4 != backlight.getBacklightSensorType()) return false;

    final BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting = getQualitySetting().getBacklightSensor4CalibrationSetting();

    if (backlightSensor4CalibrationSetting == null ||
        !backlightSensor4CalibrationSetting.isCalibrationEnabled()) return false;

    return true;
  }

  /**
   * Uses the monitor's front sensor window pattern generator in addition to the main one. The
   * ranges found are written into the quality data. Only called when getFrontSensor() is not null.
   */
  private JobCalibrateFrontSensorRanges createJobCalibrateFrontSensorRanges() throws ResourceException {
    final ResultListener<List<FrontSensorSensitivityRange>> resultListener = new ResultListener<List<FrontSensorSensitivityRange>>() {
      @Override
      public void applyResult(final List<FrontSensorSensitivityRange> frontSensorSensitivityRanges) throws Exception {
        getQualityData().setFrontSensorSensitivityRanges(frontSensorSensitivityRanges);
      }
    };

    return new JobCalibrateFrontSensorRanges(getMonitor(), getPatternGenerator(),
        getMonitor().createFrontSensorWindowPatternGeneratorProvider().getFrontSensorWindowPatternGenerator(),
        resultListener, getProgressSupport().asProgressListener());
  }



}
