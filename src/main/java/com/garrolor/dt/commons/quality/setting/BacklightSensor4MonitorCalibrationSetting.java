package com.garrolor.dt.commons.quality.setting;

/**
 * Interface to mark monitors as supporting backlight sensor 4 calibration.
 */
public interface BacklightSensor4MonitorCalibrationSetting {

  /**
   * Gets the backlight sensor 4 calibration setting.
   * 
   * @return the backlight sensor 4 calibration setting
   */
  public BacklightSensor4CalibrationSetting getBacklightSensor4CalibrationSetting();

  /**
   * Sets the backlight sensor 4 calibration setting.
   * 
   * @param backlightSensor4CalibrationSetting the new backlight sensor 4 calibration setting
   */
  public void setBacklightSensor4CalibrationSetting(BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting);

}
