/*
 * Declares what a Pixware LCD monitor offers beyond the general LCD monitor: flashing firmware,
 * configuration hex data and calibration data with progress reporting, reading configuration back,
 * switching video sources and internal test patterns, reading backlight parameters, and resetting
 * user settings or the display. Device calls report failures as ResourceException. The flashing
 * methods also take a FlashUpgradeController and can fail on malformed input with
 * InvalidDataFormatException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;

import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public interface PixwareMonitor extends EizoDtLcd
{
  // ---------- public ----------
  void flashConfigHexData(byte[] configHexData, FlashUpgradeController flashUpgradeController,
                          ProgressListener... progressListeners) throws InvalidDataFormatException, ResourceException,
                                                                       IOException;

  void flashFirmware(final PixwareFirmwarePackage pixwareFirmwarePackage, boolean updateConfig,
                     FlashUpgradeController flashUpgradeController, ProgressListener... progressListener)
    throws InvalidDataFormatException, ResourceException;

  void closeOsd() throws ResourceException;

  byte[] readConfigHexData(ProgressListener... progressListener) throws ResourceException;

  ConfigHex createConfigHexFile(ProgressListener... progressListener) throws ResourceException;

  long calculateSensorValueForSetPoint(long setPoint) throws ResourceException;

  void programCalibrationData(CalibrationData calibrationData, FlashUpgradeController flashUpgradeController,
                              ProgressListener... progressListener) throws ResourceException, FunctionException,
                                                                           IOException, InvalidDataFormatException;

  boolean isADCCalibrationPossible() throws ResourceException;

  boolean isBacklightSensorCalibrationRequired() throws ResourceException;

  PixwareVideoSource getPixwareVideoSource() throws ResourceException;

  void setVideoSource(PixwareVideoSource videoSource) throws ResourceException;

  List<PixwareVideoSource> getAvailablePrimaryVideoSources() throws ResourceException;

  /**
   * Both test pattern queries declare NoSuchElementException besides ResourceException, so callers
   * have two failure kinds to handle.
   */
  InternalTestpattern getActivatedInternalTestpattern() throws NoSuchElementException, ResourceException;

  Set<InternalTestpattern> getAvailableInternalTestpatterns() throws NoSuchElementException, ResourceException;

  void resetUserSettings() throws ResourceException;

  BacklightMarginParameters getBacklightMarginParameters() throws ResourceException;

  boolean isDisplayingPicture() throws ResourceException;

  /**
   * Unlike its neighbours it takes no argument and declares no checked exception.
   */
  void invalidateDeviceType();

  /**
   * Reports its outcome as a boolean rather than by throwing, so callers must check a false
   * result; progress listeners may be passed in.
   */
  boolean waitForDisplayingPicture(ProgressListener... progressListener) throws ResourceException;

  /**
   * Overrides the inherited method only to narrow the element type to Pixware LUT identifiers, so
   * callers of this interface need no cast.
   */
  @Override
  List<? extends AbstractPixwareLutIdentifier> getLutIdentifiers() throws ResourceException;

  String getFlasherFileName();

  ConfigHexFilePositions getConfigHexFilePositions();

  BacklightMinMaxLuminances getBacklightMinMaxLuminances() throws ResourceException;

  void setColorTemperatureToNormal() throws ResourceException;

  /**
   * This is the only method here that can raise ManualResetRequiredException, which callers must
   * handle separately from ResourceException.
   */
  void resetDisplay(boolean flashNewConfig) throws ManualResetRequiredException, ResourceException;
}
