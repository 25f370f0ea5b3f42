/*
 * Runs LaDisPro monitors whose gamma table (GCT) size follows the color depth of the connected
 * input. The constructor creates a selector on this monitor; getGctFormat and
 * getGctSizeForProgramming map the selector's 8-bit reading to 256 entries and any 10-bit reading
 * to 1024. The LUT access callback receives both the 8-bit and the 10-bit formats together with
 * the selector. Flash access options are collected from the handler and feature queries.
 * Subclasses must supply the GCT output depth.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ecb160x;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorDepth;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.ECB160xFlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.Store2LutsLutAccessCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * @overview
 *    This is an abstract implementation of the ECB160x based LaDisPro monitors.
 *    The GCT format depends on the color depth read by {@link ECB160xColorDepthSelector}.
 *
 *
 */
public abstract class AbstractECB160xMonitor extends AbstractLaDisPro  {
  /**
   * Gamma table entry counts: 8-bit input uses 256 entries, and every 10-bit variant uses 1024.
   */
  private static final int GCT_SIZE_8BIT = 256;
  private static final int GCT_SIZE_10BIT = 1024;

  /**
   * Reads the color depth from device registers again on each call, so the GCT size can change
   * with the connected signal.
   */
  private final ECB160xColorDepthSelector colorDepthSelector;

  public AbstractECB160xMonitor(AbstractHiresSetting commDeviceSetting) {
    super(commDeviceSetting);
    // The selector only stores this reference, so handing it over before subclass construction
    // finishes is enough.
    colorDepthSelector = new ECB160xColorDepthSelector(this);
  }

  @Override
  public final GctFormat getGctFormat() throws ResourceException {

    try {
      // An IOException from the selector, for instance when no probed input reports a valid
      // signal, is rethrown as a ResourceException that keeps only its message.
      return gctFormat(colorDepthSelector.read());
    } catch (IOException e) {
      throw new ResourceException(e.getMessage());
    }

  }

  @Override
  protected final HiresLutAccess.HiresLutAccessCallback createLutAccessCallback() {
    try {
      // This check runs only when Java assertions are enabled. A failed hardware specification
      // read is logged and does not stop the callback from being created.
      assert getHardwareSpecification().isStore2Luts() : "Flag for Split LUT had to be set";
    } catch (IOException e) {
      LogHelper.error(this, e, "Can't read hardware specification");
    }
    // Unlike getGctFormat, this method never reads the selector itself, so building the callback
    // needs no video signal.
    return new Store2LutsLutAccessCallback(GCT_SIZE_10BIT, gctFormat(ColorDepth._8BIT), colorDepthSelector, gctFormat(ColorDepth._10BIT_MODE5));
  }

  @Override
  protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
    return GeneralPurposeData.DataVersion.VERSION_2;
  }


  /**
   * @param colorDepth
   * @return the GctFormat of the selected {@link ColorDepth}
   */
  private GctFormat gctFormat(ColorDepth colorDepth) {
    // Example: _8BIT gives a GctFormat of 256 entries with the subclass output depth, and any of
    // the four 10-bit modes gives 1024. An unknown depth is reported through LogHelper.assertFalse
    // and treated as 10-bit.
    switch (colorDepth) {
      case _10BIT_B1B0:
      case _10BIT_B5B4:
      case _10BIT_MODE5:
      case _10BIT_R0B0:
        return new GctFormat(GCT_SIZE_10BIT, getGctOutputDepth());
      case _8BIT:
        return new GctFormat(GCT_SIZE_8BIT, getGctOutputDepth());
      default:
        LogHelper.assertFalse(this, "Unsupported colorDepth: %s -> assume 10Bit", colorDepth);
        return new GctFormat(GCT_SIZE_10BIT, getGctOutputDepth());
    }
  }

  @Override
  protected final FlashAccess doCreateFlashAccess(EizoDtHiResProtocol protocol, Register<Integer> flashProgrammerStatusRegister) {


    /**
     * if we have a Color Gamut Matrix Handler, COLORGAMUT is an option
     * if we have a Rear LUT Handler, REARLUT is an option
     * if presets are supported, PRESETS is an option
     * if bypass is supported, BYPASS is an option
     */
    Set<ECB160xFlashAccess.SectorAreaMapOptions> options = EnumSet.noneOf(ECB160xFlashAccess.SectorAreaMapOptions.class);

    // A ResourceException from a handler lookup leaves that option out, the same as a null
    // handler, instead of making flash access creation fail.
    try {
      if(getColorGamutMatrixHandler()!=null){
        options.add(ECB160xFlashAccess.SectorAreaMapOptions.COLORGAMUT);
      }
    }  catch (ResourceException e) {
      //feature not supported
    }
    try {
      if(getRearLutHandler()!=null){
        options.add(ECB160xFlashAccess.SectorAreaMapOptions.REARLUT);
      }
    } catch (ResourceException e) {
      //feature not supported
    }
    if(isPresetsSupported()){
        options.add(ECB160xFlashAccess.SectorAreaMapOptions.PRESETS);
    }
    if(isBypassSupported()){
      options.add(ECB160xFlashAccess.SectorAreaMapOptions.BYPASS);
    }

    return new ECB160xFlashAccess(protocol, flashProgrammerStatusRegister, options, getVersionProvider());
  }

  @Override
  protected final Collection<Register<?>> doGetRegisters(HardwareSpecification hardwareSpecification, EizoDtHiResProtocol  protocol) {
    // Collects the LaDisPro Windows register group into a new mutable list.
    final Collection<Register<?>> registers = new ArrayList<>();
    registers.addAll(LaDisProRegisterItemGroup.getWindowsRegisters(protocol));
    return registers;
  }

  protected abstract GctOutputDepth getGctOutputDepth();

  /**
   * These models always report no even or odd register error and always report a second register
   * cycle.
   */
  @Override
  public boolean isRegisterEvenError() {
    return false;
  }

  @Override
  public boolean isRegisterOddError() {
    return false;
  }

  @Override
  public boolean isRegisterSecondCycle() {
    return true;
  }

  @Override
  protected int getGctSizeForProgramming() {
    // Uses the same mapping as gctFormat, but a failed read is logged through assertFalse and the
    // 1024 default is kept instead of throwing. Example: a DVI source yields 256, because the
    // selector returns 8-bit for DVI without probing any inputs.
    int size = GCT_SIZE_10BIT;
    try {
      final ColorDepth colorDepth = colorDepthSelector.read();
      switch (colorDepth) {
        case _10BIT_B1B0:
        case _10BIT_B5B4:
        case _10BIT_MODE5:
        case _10BIT_R0B0:
          size = GCT_SIZE_10BIT;
          break;
        case _8BIT:
          size = GCT_SIZE_8BIT;
          break;
        default:
          size = GCT_SIZE_10BIT;
      }
    } catch (IOException e) {
      LogHelper.assertFalse(this, "reak colorDepth error: assume 10Bit");
    }

    return size;
  }
}
