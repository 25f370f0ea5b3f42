/*
 * Sets the backlight minimum and maximum luminance on the given calibration data without touching
 * the hardware. The minimum comes from the backlight response function recorded with luminance
 * correction disabled. The maximum comes from the luminance set point of the backlight sensor
 * calibration setting. Both constructor arguments are null-checked up front, and doCall0 checks
 * the map, its DISABLED entry and the sensor setting before writing anything. The result is stored
 * by mutating the shared CalibrationData, and the Void result is always null.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.setting.PixwareMonitorCalibrationSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;

public class JobDetermineBacklightMinMaxLuminances extends AbstractQualityJob<PixwareMonitor, Void>
{
  private final CalibrationData calibrationData;
  private final PixwareMonitorCalibrationSetting calibrationSetting;

  /**
   * @param monitor monitor
   * @param patternGenerator patternGenerator
   * @param qualitySetting the QualitySetting to use for this job
   * @param calibrationData calibration data holding the backlight response
   *          functions
   * @param progressListeners optional progress listeners
   */
  public JobDetermineBacklightMinMaxLuminances(PixwareMonitor monitor,
      PatternGenerator patternGenerator,
      PixwareMonitorCalibrationSetting qualitySetting,
      CalibrationData calibrationData,
      ProgressListener... progressListeners)
  {
    // The pattern generator is handed to the base class even though this job reports it does not
    // need one.
    super(monitor, patternGenerator, null, null, progressListeners);
    Verify.notNull("calibrationData", calibrationData);
    this.calibrationData = calibrationData;

    Verify.notNull("qualitySetting", qualitySetting);
    this.calibrationSetting = qualitySetting;
  }

  @Override
  protected final Void doCall0()
  {
    Verify.notNull("calibrationData.getBacklightResponseFunctionMap",
        this.getCalibrationData().getBacklightResponseFunctionMap());
    // Only the DISABLED entry is used; a map lacking it yields null here, which the next line
    // rejects before the calibration data is changed.
    final BacklightResponseFunction brf = this.getCalibrationData()
        .getBacklightResponseFunctionMap().get(LuminanceCorrectionState.DISABLED);
    Verify.notNull("brf", brf);

    Verify
        .notNull("this.getCalibrationSetting().getBacklightSensor4CalibrationSetting()",
            this.getCalibrationSetting().getBacklightSensor4CalibrationSetting());
    // Example: a response function whose minimum is 0.3 and a set point of 120 store
    // BacklightMinMaxLuminances(0.3, 120), replacing whatever range the calibration data held
    // before.
    this.getCalibrationData().setBacklightMinMaxLuminances(
        new BacklightMinMaxLuminances(
            brf.getMinLuminanceValue(),
            this.getCalibrationSetting().getBacklightSensor4CalibrationSetting()
                .getLuminanceSetPoint()));

    return null;
  }

  @Override
  protected final void initSubJobs()
  {
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException
  {
    return 1;
  }

  @Override
  public final boolean isMeasurementDeviceRequiredByThisCallable()
  {
    return false;
  }

  @Override
  public final boolean isPatternGeneratorRequiredByThisCallable()
  {
    return false;
  }

  /**
   * Nothing to undo, since the only change is the value set on the calibration data.
   */
  @Override
  public final void cleanUp(boolean abnormalTermination)
  {

  }

  private CalibrationData getCalibrationData()
  {
    return this.calibrationData;
  }

  private PixwareMonitorCalibrationSetting getCalibrationSetting()
  {
    return this.calibrationSetting;
  }
}
