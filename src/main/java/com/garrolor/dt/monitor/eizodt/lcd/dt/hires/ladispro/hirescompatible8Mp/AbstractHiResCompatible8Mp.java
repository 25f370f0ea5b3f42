/*
 * Defines 8MP LaDisPro monitors with a fixed 3840x2160 panel and two input channels. They use
 * LaDisProFlashAccess and version 2 general purpose data. The horizontal resolution read by the
 * base class is corrected so that a reported 1920 matches the panel width.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.hirescompatible8Mp;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProFlashAccess;

import java.awt.Rectangle;

/**
 * @overview
 *  This is an abstract implementation of the 8MP monitors.
 *  This implementation run with version 2 of {@link com.garrolor.dt.monitor.api.GeneralPurposeData}.
 *
 */
public abstract class AbstractHiResCompatible8Mp extends AbstractLaDisPro {

  public AbstractHiResCompatible8Mp(AbstractHiresSetting commDeviceSetting, String deviceType) {
    super(commDeviceSetting);
  }

  @Override
  public final Rectangle getNativePanelResolution() {
    return new Rectangle(3840, 2160);
  }

  @Override
  public final int getNumberOfInputChannels() {
    return 2;
  }


  @Override
  protected final FlashAccess doCreateFlashAccess(EizoDtHiResProtocol protocol, Register<Integer> flashProgrammerStatusRegister) {
    // Bypass support is evaluated once here and passed in as a single flag, rather than as the
    // option set that the ECB160x models build.
    return new LaDisProFlashAccess(protocol, flashProgrammerStatusRegister, isBypassSupported(), getVersionProvider() );
  }

  @Override
  protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
    return GeneralPurposeData.DataVersion.VERSION_2;
  }


  @Override
  protected final int readHorizontalResolution() throws ResourceException {
    int resolution = super.readHorizontalResolution();
    // a reported width of 1920 is doubled to the full panel width
    if (resolution == 1920) {
      resolution *= 2;
    }
    return resolution;
  }


}
