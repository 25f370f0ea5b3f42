/*
 * Describes one hi-res colour LCD model to the shared AbstractHiresLCD framework by overriding its
 * hooks with this model's fixed facts: a 2048 by 1536 native panel, one input channel, 8-bit
 * colour depth only and a GCT size of 256. Factory overrides create its DDC/USB comm adapter,
 * asset number access and register groups. Only the hardware specification and the internal test
 * pattern check read from the device, through a register and the version provider. Several hooks
 * have no model-specific work here and either return null or have an empty body.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.scd21310;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResHardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresDesktopDeviceRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;

public class Scd21310 extends AbstractHiresLCD {

  public Scd21310(AbstractHiresSetting commDeviceSetting) {
    super(commDeviceSetting);
  }

  @Override
  public final HardwareSpecification createHardwareSpecification() throws ResourceException {
    // Builds the specification from two device reads: the integer value of the
    // HARDWARE_SPECIFICATION register and the firmware component version. A ResourceException from
    // either read propagates unchanged.
    return new HiResHardwareSpecification(getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue().intValue(),
                                          getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getVersion());
  }

  @Override
  public final ColorDepth getColorDepth() {
    return ColorDepth._8BIT;
  }

  @Override
  public final String getDeviceType() {
    return "SCD21310";
  }

  @Override
  public final FrontSensor getFrontSensor() {
    return null;
  }

  @Override
  public final GctFormat getGctFormat() throws ResourceException {
    // The first argument matches the 256 returned by getGctSizeForProgramming, and the output
    // depth is the hi-res 10.5-bit variant; neither depends on device state.
    return new GctFormat(256, GctOutputDepth._10DOT5BIT_HIRES);
  }

  @Override
  public final ColorType getMonitorColorType() {
    return ColorType.COLOR;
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
    return new DisabledScreenMapper(this);
  }

  @Override
  public final List<ColorDepth> getSupportedColorDepths() {
    // The only listed depth is the same one getColorDepth reports, so doSetColorDepth has nothing
    // to switch between.
    return Arrays.asList(ColorDepth._8BIT);
  }

  @Override
  public final List<Timing> getTimingsForTestPatternDataTransfer() {
    // All four timings share the first two arguments, 2048 and 1536, which equal the native panel
    // resolution. The third argument 30 is paired with a fourth of 32 and then 24, and 60 is
    // paired the same way. A new mutable list is returned on each call.
    List<Timing> list = new ArrayList<Timing>(2);
    list.add(new Timing(2048, 1536, 30, 32));
    list.add(new Timing(2048, 1536, 30, 24));
    list.add(new Timing(2048, 1536, 60, 32));
    list.add(new Timing(2048, 1536, 60, 24));
    return list;
  }

  @Override
  public final boolean isFillDataPicturesNeededForFpgaUpgrader() {
    return true;
  }


  @Override
  public final boolean isInternalTestPatternSupported() throws ResourceException {
    // Both FPGA versions must be at least 3; for example FPGA_1 at 4 with FPGA_2 at 2 gives false.
    // FPGA_2 is read only when FPGA_1 passes, because && short-circuits, and a failed read throws
    // ResourceException instead of returning false.
    if (getVersionProvider().getVersion(MonitorComponent.FPGA_1).getVersion() >= 3 &&
        getVersionProvider().getVersion(MonitorComponent.FPGA_2).getVersion() >= 3) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final void setLuminanceCorrectionParameter(SortedSet<ColorValueMonochrome> grayLevels, int numberOfSteps) throws VerifierException, ResourceException {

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
  protected final Rectangle doGetNativePanelResolution() {
    // Rectangle(width, height) puts the origin at 0,0, giving 2048 columns by 1536 rows.
    return new Rectangle(2048, 1536);
  }

  @Override
  protected final List<RegisterItemGroup> doGetRegisterItemGroups() {
    // A new list is built on each call and holds only the desktop device register group.
    final List<RegisterItemGroup> groups = new LinkedList<RegisterItemGroup>();
    groups.add(new HiresDesktopDeviceRegisterGroup());
    return groups;
  }

  @Override
  protected final void doResetMonitor() throws ResourceException {
    // Resetting consists only of switching the PSD program to MONITOR through the PSD access
    // object.
    getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);
  }

  @Override
  protected void doSetColorDepth(ColorDepth colorDepth) {

  }

  @Override
  protected final void doTransferConfigData(int id, HiresLCD.ConfigTarget targetRegion, int x, int y) throws ResourceException {
    // The target region and the x and y position are not used; only the id goes on to the
    // single-argument overload defined outside this class.
    doTransferConfigData(id);
  }

  @Override
  protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException {
    // Error items come straight from the PSD error log read, with no filtering here.
    return getPsdAccess().readPSDErrors();
  }

  @Override
  protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
    // A fresh one-element array is returned on each call, so SCD21310 is the only expected type.
    return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.SCD21310 };
  }

  @Override
  protected final int getGctSizeForProgramming() {
    return 256;
  }

  @Override
  protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
    return GeneralPurposeData.DataVersion.VERSION_2;
  }

  @Override
  protected final boolean isActiveLutReloadingDisabled() {
    return false;
  }

  @Override
  protected FlashAccess createFlashAccess() throws ResourceException {
    // No flash access object is created for this model; callers receive null.
    return null;
  }

  @Override
  protected void programLutCalculationData(CalibrationData calibrationData) throws ResourceException {

  }
}
