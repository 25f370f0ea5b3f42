/*
 * JPA entity holding the analog/digital converter calibration values of one monitor device: a
 * calibration method, gain and offset correction changes, and a contouring flag. The calibration
 * method must be one of the available methods, a list that is not persisted. The getter falls back
 * to the first available entry when the stored method is not in that list. Choosing a different
 * method resets both correction values to that method's defaults, but only on instances made with
 * the public constructor. valueEquals compares the correction values and the flag, not the method.
 */
package com.garrolor.dt.commons.quality.setting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

/**
 * Class containing all setting values concerning the analog digital converter calibration.
 */
@Entity
public class AnalogDigitalConverterCalibrationSetting extends QualitySetting {

  /**
   * Default gain and offset for EXTERNAL_SENSOR; the COBALT pair below is for
   * INTERNAL_SENSOR_COBALT, and any other method gets zero for both.
   */
  private static final int DEFAULT_GAIN_CORRECTION_VALUE = 2;

  private static final int DEFAULT_GAIN_CORRECTION_VALUE_COBALT = 1;
  private static final int DEFAULT_OFFSET_CORRECTION_VALUE = -1;
  private static final int DEFAULT_OFFSET_CORRECTION_VALUE_COBALT = -3;

  private static final long serialVersionUID = 1L;

  /**
   * Filled in through the setter; the getter creates an empty list when none was set.
   */
  private List<PixwareADCCalibrationMethod> availableCalibrationMethods;
  private PixwareADCCalibrationMethod calibrationMethod;
  private int filterColorGainCorrectionChange;

  private int filterColorOffsetCorrectionChange;

  /**
   * True to solve the contouring problem.
   */
  private boolean solveContouringProblemEnabled;

  /**
   * Used for initialization: If value is <code>true</code> parameters have to be initialized.
   */
  private boolean parameterInitializationNecessary;

  /**
   * Only this constructor sets the flag, so only new settings take method defaults; the deprecated
   * constructor leaves it false and keeps whatever correction values are already stored.
   */
  public AnalogDigitalConverterCalibrationSetting(String monitorDeviceId) {
    super(monitorDeviceId);
    parameterInitializationNecessary = true;
  }

  /**
   * Please use the constructor with the monitorDeviceId parameter.
   */
  @Deprecated
  protected AnalogDigitalConverterCalibrationSetting() {

  }

  /**
   * The annotation sits on the getter, so the list is not persisted and has to be supplied again
   * after loading.
   */
  @Transient
  public final List<PixwareADCCalibrationMethod> getAvailableCalibrationMethods() {
    if (availableCalibrationMethods == null) {
      availableCalibrationMethods = new ArrayList<>();
    }

    return availableCalibrationMethods;
  }

  /**
   * Method to get the calibration method used for the adc-calibration.
   *
   * @return the calibration method
   */
  @Enumerated(EnumType.STRING)
  public PixwareADCCalibrationMethod getCalibrationMethod() {
    // Example: stored method null, available [A, B]: null is not contained, so A is stored and
    // returned. With an empty list the stored value, possibly null, is returned unchanged.
    if (!getAvailableCalibrationMethods().contains(calibrationMethod)
        && getAvailableCalibrationMethods().size() > 0) {
      calibrationMethod = getAvailableCalibrationMethods().get(0);
    }
    return calibrationMethod;
  }

  public int getFilterColorGainCorrectionChange() {
    return filterColorGainCorrectionChange;
  }

  public int getFilterColorOffsetCorrectionChange() {
    return filterColorOffsetCorrectionChange;
  }

  public boolean getSolveContouringProblemEnabled() {
    return solveContouringProblemEnabled;
  }

  public final void setAvailableCalibrationMethods(
      List<PixwareADCCalibrationMethod> availableCalibrationMethods) {
    this.availableCalibrationMethods = availableCalibrationMethods;

    if (availableCalibrationMethods != null && !availableCalibrationMethods.isEmpty()) {
      // With no method set yet, the first entry goes through setCalibrationMethod, so its defaults
      // apply when initialization is pending.
      if (calibrationMethod == null
          || !this.availableCalibrationMethods.contains(getCalibrationMethod())) {
        setCalibrationMethod(availableCalibrationMethods.get(0));
      }
    }
  }

  /**
   * Method to set the calibration method used for the adc-calibration.
   *
   * <p>Updates the respective correction values to the default data point for the given method.
   *
   * @param calibrationMethod the new calibration method
   */
  public void setCalibrationMethod(PixwareADCCalibrationMethod calibrationMethod) {

    // A null argument is ignored and the previous method kept.
    if (calibrationMethod == null) {
      return;
    }

    // A previous value of null counts as a change.
    final boolean calibrationMethodChanged = !calibrationMethod.equals(this.calibrationMethod);

    this.calibrationMethod = calibrationMethod;
    // Example: a new setting switched to INTERNAL_SENSOR_COBALT gets gain 1 and offset -3. Setting
    // the same method again keeps edited values.
    if (calibrationMethodChanged && parameterInitializationNecessary) {
      setCorrectionValuesToDefault();
    }
  }

  /**
   * Set the correction values to default for the indicated calibration method.
   */
  public void setCorrectionValuesToDefault() {
    if (getCalibrationMethod() == null) {
      return;
    }

    // Switches on the getter, which may first replace the stored method with the first available
    // one.
    switch (getCalibrationMethod()) {
      case INTERNAL_SENSOR_COBALT:
        setFilterColorGainCorrectionChange(DEFAULT_GAIN_CORRECTION_VALUE_COBALT);
        setFilterColorOffsetCorrectionChange(DEFAULT_OFFSET_CORRECTION_VALUE_COBALT);
        break;
      case EXTERNAL_SENSOR:
        setFilterColorGainCorrectionChange(DEFAULT_GAIN_CORRECTION_VALUE);
        setFilterColorOffsetCorrectionChange(DEFAULT_OFFSET_CORRECTION_VALUE);
        break;
      default:
        setFilterColorGainCorrectionChange(0);
        setFilterColorOffsetCorrectionChange(0);
        break;
    }
  }

  public void setFilterColorGainCorrectionChange(int filterColorGainCorrectionChange) {
    this.filterColorGainCorrectionChange = filterColorGainCorrectionChange;
  }

  public void setFilterColorOffsetCorrectionChange(int filterColorOffsetCorrectionChange) {
    this.filterColorOffsetCorrectionChange = filterColorOffsetCorrectionChange;
  }

  public void setSolveContouringProblemEnabled(boolean solveContouringProblem) {
    solveContouringProblemEnabled = solveContouringProblem;
  }

  @Override
  public boolean valueEquals(Object obj) {

    if (this == obj) {
      return true;
    }

    // Exact class match, so an instance of a subclass never counts as equal.
    if (!getClass().equals(obj.getClass())) {
      return false;
    }

    final AnalogDigitalConverterCalibrationSetting other = (AnalogDigitalConverterCalibrationSetting) obj;

    // The calibration method and available list do not take part in the comparison.
    if (filterColorGainCorrectionChange != other.filterColorGainCorrectionChange) {
      return false;
    }

    if (filterColorOffsetCorrectionChange != other.filterColorOffsetCorrectionChange) {
      return false;
    }

    if (solveContouringProblemEnabled != other.solveContouringProblemEnabled) {
      return false;
    }

    return true;
  }

}
