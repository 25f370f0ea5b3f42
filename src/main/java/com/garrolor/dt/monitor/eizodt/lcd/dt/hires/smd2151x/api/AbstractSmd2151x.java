/*
 * Shared base for the SMD2151x grayscale hi-res models: a 2560 by 2048 panel, one input channel,
 * DDC/USB communication, and behaviour that follows the selected colour depth. The depth is stored
 * on the device in the INPUT_SIGNAL register and bit 0 of MONITOR_CONTROL_BITS. doSetColorDepth
 * writes both, getColorDepth reads the bit back, and getGctFormat and isActiveLutReloadingDisabled
 * repeat that read on every call. The front sensor and the backlight change logger are created
 * lazily and cached in fields, and onCreateRegisterMap attaches the logger to the backlight
 * brightness register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.RegisterValueChangeLogger;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResHardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresDesktopDeviceRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFrontSensorRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresSingleLinkRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresVersionProvider;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

public abstract class AbstractSmd2151x extends AbstractHiresLCD implements Smd2151x {

  /**
   * Cached by getFrontSensor; it stays null until the first call whose register lookups all
   * succeed.
   */
  private FrontSensor frontSensor;
  /**
   * Created on first use by getBacklightRegisterChangeLogger, so onCreateRegisterMap and any other
   * caller share one instance.
   */
  private RegisterValueChangeLogger backlightRegisterChangeLogger;

  public AbstractSmd2151x(AbstractHiresSetting commDeviceSetting) {
    super(commDeviceSetting);
  }

  @Override
  public final HardwareSpecification createHardwareSpecification() throws ResourceException {
    return new HiResHardwareSpecification(getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue().intValue(),
                                          getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getVersion());
  }

  /**
   * @param colorDepth device color depth
   * @throws VerifierException problems occur during verifying programmed data
   * @throws ResourceException problems occur when handling resource
   */
  @Override
  public final void doSetColorDepth(ColorDepth colorDepth) throws VerifierException, ResourceException {

    boolean useLowerByteRegister;
    long registerValue;

    // Only two depths are accepted, and any other value throws IllegalArgumentException before a
    // register is touched. For 10-bit, INPUT_SIGNAL gets 3 and control bit 0 is cleared; for
    // 8-bit, INPUT_SIGNAL gets 0 and the bit is set. getColorDepth reads this same mapping back.
    switch (colorDepth) {
      case _10BIT_R0B0:
        useLowerByteRegister = false;
        registerValue = 3;
        break;
      case _8BIT:
        useLowerByteRegister = true;
        registerValue = 0;
        break;
      default:
        throw new IllegalArgumentException("Invalid color depth: " + colorDepth);
    }

    NumberRegister inputSignalRegister = getNumberRegister(RegisterIdent.INPUT_SIGNAL);
    BitRegister controlBitRegister = getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS);

    // Both registers are given their values before either is programmed, and the input signal
    // register is programmed first; if its prog throws, the control bit is never programmed.
    inputSignalRegister.setValue(registerValue);
    controlBitRegister.setValue(0, useLowerByteRegister);

    inputSignalRegister.prog();
    controlBitRegister.prog();

    // After the depth change, the active LUT is reloaded from its flash storage position; if no
    // LUT is active, the GCT is disabled instead.
    LutIdentifier activeLutId = getActiveLutIdentifier();
    if (activeLutId != null) {
      getLutAccess().loadLutFromFlash(activeLutId.getStoragePosition());
    } else {
      disableGct();
    }
  }

  public final RegisterValueChangeLogger getBacklightRegisterChangeLogger() {
    // Lazy creation without locking: the first call creates the logger and later calls return the
    // same object.
    if (backlightRegisterChangeLogger == null) {
      backlightRegisterChangeLogger = new RegisterValueChangeLogger();
    }
    return backlightRegisterChangeLogger;
  }

  /**
   * @return Smd2151x color depth, {@link ColorDepth#_10BIT_R0B0} or {@link ColorDepth#_8BIT}
   */
  @Override
  public final ColorDepth getColorDepth() throws ResourceException {

    ColorDepth result;

    BitRegister controlBitRegister = getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS);

    // A cleared bit 0 means 10-bit and a set bit means 8-bit, matching doSetColorDepth. A failed
    // read of the bit is logged and treated as 8-bit rather than rethrown.
    try {
      if (!controlBitRegister.getValue(0)) {
        result = ColorDepth._10BIT_R0B0;
      } else {
        result = ColorDepth._8BIT;
      }
    } catch (ResourceException e) {
      LogHelper.warn(this, e, "Assuming 8bit output.");
      result = ColorDepth._8BIT;
    }

    return result;
  }

  @Override
  public final FrontSensor getFrontSensor() throws ResourceException {

    // The five sensor registers are looked up only on the first call; if any lookup throws, the
    // field stays null and the next call tries again.
    if (frontSensor == null) {

      NumberRegister sensorWindowValueRegister = getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_RGB);
      NumberRegister sensorWindowWidthRegister = getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH);
      NumberRegister sensorValueLowRegister = getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE_LOW);
      NumberRegister sensorValueRegister = getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE);
      NumberRegister sensitivityRegister = getNumberRegister(RegisterIdent.FRONT_SENSOR_SENSITIVITY);

      frontSensor = new Smd2151xFrontSensor(sensorWindowValueRegister, sensorWindowWidthRegister,
                                            sensorValueLowRegister, sensorValueRegister, sensitivityRegister);
    }

    return frontSensor;
  }

  @Override
  public final GctFormat getGctFormat() throws ResourceException {
    // The size is 2 raised to the depth's integer value, so a depth reporting 8 gives 256 and one
    // reporting 10 gives 1024. A failed bit read gives the 8-bit size through getColorDepth's
    // fallback.
    return new GctFormat((int)Math.pow(2, getColorDepth().getIntValue()), GctOutputDepth._11DOT5BIT);
  }

  @Override
  public final ColorType getMonitorColorType() {
    return ColorType.GRAYSCALE;
  }

  @Override
  public final int getNumberFirmwareUpdateDataBlocks() {
    return 3;
  }

  @Override
  public final int getNumberOfInputChannels() {
    return 1;
  }

  @Override
  public final ScreenMapper getScreenMapper() {
    return new Smd2151xScreenMapper(this);
  }
  @Override
  public final List<ColorDepth> getSupportedColorDepths() {
    // 8-bit comes first and then 10-bit, the same two values doSetColorDepth accepts.
    return Arrays.asList(ColorDepth._8BIT, ColorDepth._10BIT_R0B0);
  }

  @Override
  public final List<Timing> getTimingsForTestPatternDataTransfer() {
    // The three timings share 2560, 2048 and 25, where the first two equal the native panel
    // resolution; they differ only in the last argument: 32, then 24, then 8.
    List<Timing> list = new ArrayList<Timing>(2);
    list.add(new Timing(2560, 2048, 25, 32));
    list.add(new Timing(2560, 2048, 25, 24));
    list.add(new Timing(2560, 2048, 25, 8));
    return list;
  }

  @Override
  public final boolean isFillDataPicturesNeededForFpgaUpgrader() {
    return false;
  }

  @Override
  public final void setLuminanceCorrectionParameter(SortedSet<ColorValueMonochrome> grayLevels, int numSteps) throws VerifierException, ResourceException {
  }

  @Override
  protected final AssetNumberAccess createAssetNumberAccess(CombinedStringRegister register) {
    return new HiresAssetNumberAccess(register);
  }

  @Override
  protected final HiResCommAdapter createCommAdapter() throws ResourceException {
    return new HiResDdcUsbCommAdapter();
  }

  @Override
  protected final VersionProvider createVersionProvider() {
    return new HiresVersionProvider(this);
  }

  @Override
  protected final Rectangle doGetNativePanelResolution() {
    return new Rectangle(2560, 2048);
  }

  @Override
  protected final List<RegisterItemGroup> doGetRegisterItemGroups() {
    final List<RegisterItemGroup> classList = new LinkedList<RegisterItemGroup>();
    classList.add(new HiresSingleLinkRegisterItemGroup());
    classList.add(new HiresFrontSensorRegisterItemGroup());
    classList.add(new HiresDesktopDeviceRegisterGroup());
    return classList;
  }

  @Override
  protected final void doResetMonitor() throws ResourceException {
    getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);
  }

  @Override
  protected final void doTransferConfigData(int id, HiresLCD.ConfigTarget targetRegion, int x, int y) throws ResourceException {
    // The target region and the x and y position are not used; only the id goes on to the
    // single-argument overload.
    doTransferConfigData(id);
  }

  @Override
  protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException {
    return getPsdAccess().readPSDErrors();
  }

  @Override
  protected final int getGctSizeForProgramming() {
    // Fixed at 1024 whatever the current depth, while getGctFormat derives its size from the
    // depth.
    return 1024;
  }

  @Override
  protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
    return GeneralPurposeData.DataVersion.VERSION_2;
  }

  @Override
  protected final boolean isActiveLutReloadingDisabled() throws ResourceException {
    // True only while the device reports 8-bit, which includes the case where the bit read fails
    // and getColorDepth falls back to 8-bit.
    return getColorDepth().equals(ColorDepth._8BIT);
  }

  @Override
  protected final void onCreateRegisterMap() throws ResourceException {

    // The base register map is built first; the brightness register is looked up only after that.
    super.onCreateRegisterMap();

    try {
      // The logger is attached for CCFL backlights. If the technology cannot be read, a warning is
      // logged and the logger is attached anyway, so only a readable non-CCFL technology leaves
      // the register without it.
      if (getBacklightTechnology().equals(BacklightTechnology.CCFL)) {
        getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).addRegisterValueChangedListener(getBacklightRegisterChangeLogger());
      }
    } catch (ResourceException e) {
      LogHelper.warn(this, e, "Can't determine backlight technology!");
      getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).addRegisterValueChangedListener(getBacklightRegisterChangeLogger());
    }
  }
}
