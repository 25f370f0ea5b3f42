/*
 * Keeps, for each luminance correction state, a cached GeneralPurposeData entry holding the
 * display and backlight response functions, and builds LCD operations on it: gamma correction,
 * backlight registers and backlight on-time. The cache is loaded lazily from the subclass's
 * doGetGeneralPurposeData on first access. getGeneralPurposeData adds empty entries on demand, and
 * the setters change entries in place. resetCachedGeneralPurposeData drops the whole cache so the
 * next access reloads it. The inner LUT handler and backlight classes repeat the outer logic
 * against the enclosing monitor, so both paths read and write the same cache and registers.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.EnableGctException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterValueChangeObserver;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Convenience class with common LCD functionality.
 * </p>
 */
public abstract class AbstractEizoDtLcd<LUTIDENTIFIER extends LutIdentifier> extends AbstractEizoDtMonitor<LUTIDENTIFIER>
  implements EizoDtLcd {
 /**
  * Watches BACKLIGHT_BRIGHTNESS changes from construction on; the monitor-level stable time falls
  * back to this observer when the device lacks CONST_BACKLIGHT_BRIGHTNESS_MINUTES.
  */
 private final RegisterValueChangeObserver topLevelBacklightValueChangeObserver = new RegisterValueChangeObserver(
   RegisterIdent.BACKLIGHT_BRIGHTNESS);
 /**
  * Null means not loaded yet. getGeneralPurposeDataMap fills it, setGeneralPurposeData replaces
  * it, and resetCachedGeneralPurposeData clears it.
  */
 private Map<LuminanceCorrectionState, GeneralPurposeData> generalPurposeData;

 /**
  * LUT handler whose gamma correction uses the enclosing monitor's response function, GCT format
  * and LUT access; each device subclass supplies setGctDisabled.
  */
 public abstract class AbstractEizoDtLcdLutHandler<LUTIDENTIFIER extends LutIdentifier>
  extends AbstractEizoDtMonitor<LUTIDENTIFIER>.AbstractEizoDtMonitorLutHandler<LUTIDENTIFIER> {

  protected AbstractEizoDtLcdLutHandler() {
   super();
  }

  @Override
  public final void enableGct(final GammaModel gamma) throws ResourceException, FunctionException,
    EnableGctException {
   // Without a stored display response function no table can be derived from the gamma model, so
   // nothing is written and EnableGctException is raised.
   final DisplayResponseFunction drf = AbstractEizoDtLcd.this.getDisplayResponseFunction();
   if (drf == null) {
    final StringBuilder msg = new StringBuilder("Can't enable gct on").append(AbstractEizoDtLcd.this.getDeviceName())
      .append("because it doesn't have a ").append("stored DisplayResponseFunction.");
    throw new EnableGctException(msg.toString());
   }
   enableGct(new GammaModelBasedLookUpTable(AbstractEizoDtLcd.this.getGctFormat(), drf, gamma));
  }

  @Override
  public final void enableGct(final LookUpTable lut) throws ResourceException, FunctionException {
   // GCT is switched off before the table from lut.calculateGct() is written through the enclosing
   // monitor's LUT access.
   setGctDisabled();
   AbstractEizoDtLcd.this.getLutAccess().writeLUT(lut.calculateGct());
  }

  /**
   * Called by enableGct(LookUpTable) before every LUT write.
   */
  public abstract void setGctDisabled() throws ResourceException;
 }

 /**
  * Backlight view over the enclosing monitor's registers and cache; every instance carries its own
  * brightness observer.
  */
 public abstract class AbstractEizoDtLcdBacklight implements Backlight {
  private final RegisterValueChangeObserver backlightValueChangeObserver = new RegisterValueChangeObserver(
    RegisterIdent.BACKLIGHT_BRIGHTNESS);

  public AbstractEizoDtLcdBacklight() {
   // Each construction adds one more observer to the monitor's listener map, next to the top-level
   // one.
   AbstractEizoDtLcd.this.getRegisterValueChangeListenerMap().addListener(
     RegisterIdent.BACKLIGHT_BRIGHTNESS, this.backlightValueChangeObserver);
  }

  @Override
  public final Integer getBacklightBrightness() throws ResourceException {
   final EizoDtLcd device = AbstractEizoDtLcd.this;
   // Yields null instead of failing when the device has no such register; the same pattern is used
   // for the control and sensor values.
   return (!device.hasRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS)) ? null : device.getNumberRegister(
     RegisterIdent.BACKLIGHT_BRIGHTNESS).getValue().intValue();
  }

  @Override
  public final Integer getBacklightControlValue() throws ResourceException {
   final EizoDtLcd device = AbstractEizoDtLcd.this;
   return (!device.hasRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE)) ? null : device.getNumberRegister(
     RegisterIdent.BACKLIGHT_CONTROL_VALUE).getValue().intValue();
  }

  @Override
  public final BacklightResponseFunction getBacklightResponseFunction(final LuminanceCorrectionState luminanceCorrectionState)
    throws ResourceException {
   EizoDtLcd device = AbstractEizoDtLcd.this;
   // without a given state, the monitor's current luminance correction state is used
   LuminanceCorrectionState lcs = (luminanceCorrectionState == null) ? LuminanceCorrectionAccessHelper
     .getLuminanceCorrectionState(device) : luminanceCorrectionState;
   return device.getGeneralPurposeData(lcs).getBacklightResponseFunction();
  }

  @Override
  public final Integer getBacklightSensorValue() throws ResourceException {
   final EizoDtLcd device = AbstractEizoDtLcd.this;
   return (!device.hasRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE)) ? null : device.getNumberRegister(
     RegisterIdent.BACKLIGHT_SENSOR_VALUE).getValue().intValue();
  }

  @Override
  public final long getBacklightStableTimeInMillis() throws ResourceException {
   final EizoDtLcd device = AbstractEizoDtLcd.this;
   // Example: a register value of 5 gives 5 * 60 * 1000 = 300000 ms. Without the register, the
   // time comes from this Backlight's own observer, not the monitor-level one.
   return device.hasRegister(RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES) ? device.getNumberRegister(
     RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES).getValue().longValue()
     * 60L * 1000L : this.backlightValueChangeObserver
     .getBacklightStableTimeInMillis();
  }

  @Override
  public final NumberRegister getRegisterForBrightnessRegulation() throws ResourceException {
   EizoDtLcd device = AbstractEizoDtLcd.this;
   // With backlight control enabled the brightness register is regulated, otherwise the
   // control-value register; neither is checked with hasRegister first.
   if (isBacklightControlEnabled()) {
    return device.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
   } else {
    return device.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
   }
  }

  @Override
  public final void setBacklightResponseFunction(final BacklightResponseFunction backlightResponseFunction)
    throws ResourceException {
   EizoDtLcd device = AbstractEizoDtLcd.this;
   Verify.notNull("backlightResponseFunction", backlightResponseFunction);
   // The entry is chosen by the function's own state and created empty if absent, so storing for a
   // new state adds a cache entry.
   device.getGeneralPurposeData(backlightResponseFunction.getLuminanceCorrectionState())
     .setBacklightResponseFunction(backlightResponseFunction);
  }
 }

 public AbstractEizoDtLcd(final EizoDtMonitorSetting eizoDtMonitorSetting) {
  super(eizoDtMonitorSetting);
  getRegisterValueChangeListenerMap().addListener(RegisterIdent.BACKLIGHT_BRIGHTNESS,
    this.topLevelBacklightValueChangeObserver);
 }

 @Override
 public final void enableGct(final GammaModel gamma) throws ResourceException, FunctionException, EnableGctException {
  // Same precondition as the LUT handler: a stored display response function must exist before a
  // gamma-model table can be built.
  final DisplayResponseFunction drf = getDisplayResponseFunction();
  if (drf == null) {
   final StringBuilder msg = new StringBuilder("Can't enable gct on").append(getDeviceName())
     .append("because it doesn't have a ").append("stored DisplayResponseFunction.");
   throw new EnableGctException(msg.toString());
  }
  enableGct(new GammaModelBasedLookUpTable(getGctFormat(), drf, gamma));
 }

 @Override
 public final void enableGct(LookUpTable lut) throws ResourceException, FunctionException {
  // Disabling precedes the write here as well.
  setGctDisabled();
  getLutAccess().writeLUT(lut.calculateGct());
 }

 @Override
 public final BacklightResponseFunction getBacklightResponseFunction() throws ResourceException {
  // Resolves the state through getLuminanceCorrectionState, then goes through the per-state
  // lookup, which creates an entry if needed.
  return getBacklightResponseFunction(getLuminanceCorrectionState());
 }

 @Override
 public final BacklightResponseFunction getBacklightResponseFunction(
   final LuminanceCorrectionState luminanceCorrectionState) throws ResourceException {
  return getGeneralPurposeData(luminanceCorrectionState).getBacklightResponseFunction();
 }

 @Override
 public final long getBacklightStableTimeInMillis() throws ResourceException {
  return hasRegister(RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES) ? getNumberRegister(
    RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES).getValue().longValue()
    * 60L * 1000L : this.topLevelBacklightValueChangeObserver
    .getBacklightStableTimeInMillis();
 }

 @Override
 @Deprecated
 public final GeneralPurposeData getCurrentGeneralPurposeData() throws ResourceException {
  // Plain map lookup: returns null when the current state has no entry and, unlike
  // getGeneralPurposeData, adds nothing to the cache.
  return getGeneralPurposeDataMap().get(getLuminanceCorrectionState());
 }

 @Override
 public final DisplayResponseFunction getDisplayResponseFunction(
   final LuminanceCorrectionState luminanceCorrectionState) throws ResourceException {
  return getGeneralPurposeData(luminanceCorrectionState).getDisplayResponseFunction();
 }

 @Override
 public final GeneralPurposeData getGeneralPurposeData(final LuminanceCorrectionState luminanceCorrectionState)
   throws ResourceException {
  // A null state is rejected before it can become a map key.
  Verify.notNull("luminanceCorrectionState", luminanceCorrectionState);
  GeneralPurposeData gpd = getGeneralPurposeDataMap().get(luminanceCorrectionState);
  // Missing entries are created, tagged with the state and cached, so later calls return the same
  // object and setters change it in place.
  if (gpd == null) {
   gpd = new GeneralPurposeData();
   gpd.setLuminanceCorrectionState(luminanceCorrectionState);
   getGeneralPurposeDataMap().put(luminanceCorrectionState, gpd);
  }
  return gpd;
 }

 public final NumberRegister getRegisterForBrightnessRegulation() throws ResourceException {
  if (isBacklightControlEnabled()) {
   return getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
  } else {
   return getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_VALUE);
  }
 }

 @Override
 public final void resetCachedGeneralPurposeData() {
  // Clearing this cache means the next access reloads from doGetGeneralPurposeData and discards
  // any entries created or changed since the last load.
  this.generalPurposeData = null;
  doResetCachedGeneralPurposeData();
 }

 @Override
 public final void setBacklightResponseFunction(final BacklightResponseFunction backlightResponseFunction)
   throws ResourceException {
  Verify.notNull("backlightResponseFunction", backlightResponseFunction);
  getGeneralPurposeData(backlightResponseFunction.getLuminanceCorrectionState()).setBacklightResponseFunction(
    backlightResponseFunction);
 }

 @Override
 public final void setDisplayResponseFunction(final DisplayResponseFunction displayResponseFunction)
   throws ResourceException {
  Verify.notNull("displayResponseFunction ", displayResponseFunction);
  getGeneralPurposeData(displayResponseFunction.getLuminanceCorrectionState()).setDisplayResponseFunction(
    displayResponseFunction);
 }

 /**
  * Source of the cache, called only while it is null; elements must be non-null.
  */
 protected abstract Collection<GeneralPurposeData> doGetGeneralPurposeData() throws ResourceException;

 protected abstract void doResetCachedGeneralPurposeData();

 protected final Map<LuminanceCorrectionState, GeneralPurposeData> getGeneralPurposeDataMap() throws ResourceException {
  if (this.generalPurposeData == null) {
   this.generalPurposeData = new HashMap<LuminanceCorrectionState, GeneralPurposeData>();
   // Entries are keyed by their own state; if two share a state, the later one wins.
   for (GeneralPurposeData data : doGetGeneralPurposeData()) {
    assert data != null : "data must not be null!";
    this.generalPurposeData.put(data.getLuminanceCorrectionState(), data);
   }
  }
  return this.generalPurposeData;
 }

 protected abstract void setGctDisabled() throws ResourceException;

 protected final void setGeneralPurposeData(final GeneralPurposeData... generalPurposeData) {
  // Replaces the cache outright without consulting doGetGeneralPurposeData; a null element would
  // throw NullPointerException on getLuminanceCorrectionState.
  this.generalPurposeData = new HashMap<LuminanceCorrectionState, GeneralPurposeData>();
  for (GeneralPurposeData data : generalPurposeData) {
   this.generalPurposeData.put(data.getLuminanceCorrectionState(), data);
  }
 }

 /**
  * Checks the calibration's functions for the current state against the cached entry. A null
  * function from the calibration leaves the entry unchanged. On mismatch a warning is logged: with
  * assertions enabled the check fails, otherwise the calibration value overwrites the cached one.
  */
 protected final void validateGeneralPurposeData(CalibrationData calibrationData) throws ResourceException {
  Verify.notNull("calibrationData", calibrationData);
  LuminanceCorrectionState state = getLuminanceCorrectionState();
  GeneralPurposeData gpd = getGeneralPurposeData(state);
  DisplayResponseFunction drf = calibrationData.getNaturalResponseFunction(state);
  if (drf != null && !drf.valueEquals(gpd.getDisplayResponseFunction())) {
   LogHelper.warn(this, "DRF from CalibrationData is expected to be equal to the one from the GeneralPurposeData");
   assert false : "see logfile";
   gpd.setDisplayResponseFunction(drf);
  }
  BacklightResponseFunction brf = calibrationData.getBacklightResponseFunction(state);
  if (brf != null && !brf.valueEquals(gpd.getBacklightResponseFunction())) {
   LogHelper.warn(this, "BRF from CalibrationData is expected to be equal to the one from the GeneralPurposeData");
   assert false : "see logfile";
   gpd.setBacklightResponseFunction(brf);
  }
  assert gpd.getDisplayResponseFunction() != null;
  assert gpd.getBacklightResponseFunction() != null;
 }

 @Override
 public Duration getCurrentBacklightOnTime() throws ResourceException {
  Duration duration = null;
  // NanaoLcd devices keep one total-minutes register. Example: 125 minutes gives 2 hours and 5
  // minutes. If the register is missing, null is returned.
  if (this instanceof NanaoLcd) {
   if (hasRegister(RegisterIdent.NANAO_BL_LIGHTING_TIME)) {
    NumberRegister register = getNumberRegister(RegisterIdent.NANAO_BL_LIGHTING_TIME);
    Long totalMinutes = register.read();
    duration = new Duration(Long.valueOf(totalMinutes.longValue() / 60l), Integer.valueOf(totalMinutes.intValue()
      % 60));
   }
  } else {
   final Long backlightMinutes;
   final Long backlightHours;
   // Other devices prefer the pair of current-minutes and hours registers; only if one is missing
   // does the constant-brightness minutes register serve as the fallback.
   if (hasRegister(RegisterIdent.CUR_BACKLIGHT_ON_MINUTES)
     && hasRegister(RegisterIdent.BACKLIGHT_ON_HOURS_CURRENT)) {
    backlightMinutes = getNumberRegister(RegisterIdent.CUR_BACKLIGHT_ON_MINUTES).read();
    backlightHours = getNumberRegister(RegisterIdent.BACKLIGHT_ON_HOURS_CURRENT).read();
   } else {
    if (hasRegister(RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES)) {
     backlightMinutes = getNumberRegister(RegisterIdent.CONST_BACKLIGHT_BRIGHTNESS_MINUTES).read();
     backlightHours = null;
    } else {
     // With neither register the device cannot report on-time, so a message goes to standard error
     // and an invalid Duration is returned.
     System.err.println(new StringBuilder().append(getDeviceType())
       .append(" doesn't support CUR_BACKLIGHT_ON_MINUTES").append(" and CONST_BACKLIGHT_BRIGHTNESS_MINUTES.")
       .toString());
     return Duration.createInvalidValue();
    }
   }
   if (backlightHours != null) {
    // The hours register is used as is and only the minutes are reduced: 75 minutes with 3 hours
    // gives 3 hours and 15 minutes.
    duration = new Duration(backlightHours, Integer.valueOf(backlightMinutes.intValue() % 60));
   } else {
    // Total minutes are split: 130 gives 2 hours and 10 minutes.
    duration = new Duration(Long.valueOf(backlightMinutes.longValue() / 60l),
      Integer.valueOf(backlightMinutes.intValue() % 60));
   }
  }
  return duration;
 }
}
