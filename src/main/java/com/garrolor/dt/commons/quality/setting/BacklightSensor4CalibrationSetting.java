/*
 * Embeddable value, stored inside an owning entity, holding the backlight sensor 4 calibration: an
 * enabled flag, a target luminance set point, and minimum and maximum allowed sensitivity values.
 * The set point is itself embedded and its fields are mapped to columns named for this setting.
 * The sensitivity bounds default lazily to 430 and 490 when unset.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Transient;

/**
 * Class containing all setting values concerning the backlight sensor 4 calibration.
 */
@Embeddable
public class BacklightSensor4CalibrationSetting implements Serializable {

  private static final long serialVersionUID = 1L;

  private boolean calibrationEnabled;
  private LuminanceValue luminanceSetPoint;
  private Long maximumAllowedSensitivityValue;
  private Long minimumAllowedSensitivityValue;

  /**
   * Non-args constructor for hibernate.
   */
  @Deprecated
  protected BacklightSensor4CalibrationSetting() {

  }

  /**
   * Constructor.
   */
  public BacklightSensor4CalibrationSetting(LuminanceValue luminanceSetPoint) {
    this.luminanceSetPoint = luminanceSetPoint;
  }

  /**
   * Returns the target luminance set point.
   */
  @Embedded
  @AttributeOverrides({
      // Maps the embedded LuminanceValue's candelas, x and y properties to column names specific
      // to this set point.
      @AttributeOverride(name = "candelas", column = @Column(name = "BL_SENSOR4_SETPOINT_CANDELAS")),
      @AttributeOverride(name = "x", column = @Column(name = "BL_SENSOR4_SETPOINT_X")),
      @AttributeOverride(name = "y", column = @Column(name = "BL_SENSOR4_SETPOINT_Y"))})
  public LuminanceValue getLuminanceSetPoint() {
    return luminanceSetPoint;
  }

  /**
   * Returns the candelas of the target luminance set point, or 0 if no set point is defined.
   */
  @Transient
  public double getLuminanceSetPointCandelas() {
    // A missing set point reads as 0 candelas instead of failing.
    if (getLuminanceSetPoint() == null) {
      return 0;
    } else {
      return getLuminanceSetPoint().getCandelas();
    }
  }

  public Long getMaximumAllowedSensitivityValue() {
    // A null bound, also after the setter was passed null, is replaced by 490 and stored, so later
    // reads and persistence see the default.
    if (maximumAllowedSensitivityValue == null) {
      maximumAllowedSensitivityValue = 490L;
    }

    return maximumAllowedSensitivityValue;
  }

  public Long getMinimumAllowedSensitivityValue() {
    // Same lazy default as the maximum, here 430.
    if (minimumAllowedSensitivityValue == null) {
      minimumAllowedSensitivityValue = 430L;
    }

    return minimumAllowedSensitivityValue;
  }

  public boolean isCalibrationEnabled() {
    return calibrationEnabled;
  }

  public void setCalibrationEnabled(boolean calibrationEnabled) {
    this.calibrationEnabled = calibrationEnabled;
  }

  public void setLuminanceSetPoint(LuminanceValue luminanceSetPoint) {
    this.luminanceSetPoint = luminanceSetPoint;
  }

  public void setLuminanceSetPointCandelas(double luminanceSetPointCandelas) {
    // Replaces the whole set point with a new object built from the candelas alone; its x and y
    // are whatever that constructor gives.
    setLuminanceSetPoint(new LuminanceValue(luminanceSetPointCandelas));
  }

  public void setMaximumAllowedSensitivityValue(Long maximumAllowedSensitivityValue) {
    this.maximumAllowedSensitivityValue = maximumAllowedSensitivityValue;
  }

  public void setMinimumAllowedSensitivityValue(Long minimumAllowedSensitivityValue) {
    this.minimumAllowedSensitivityValue = minimumAllowedSensitivityValue;
  }

  @Override
  public String toString() {
    return String.format("HiresLcdCalibrationSetting[calibrationEnabled=%s, luminanceSetPoint=%s, super=%s]", calibrationEnabled, luminanceSetPoint, super.toString());
  }

}
