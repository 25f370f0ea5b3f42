package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EgdFirmWareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGeneration1Monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * DT monitor class definition for monitors supporting the 19200-protocol. */
public class SMD19200 extends AbstractGeneration1Monitor {

  /** @see com.garrolor.dt.monitor.api.Monitor
   *  #getBacklightTechnology() */
  @Override
  public final BacklightTechnology getBacklightTechnology() {
    return BacklightTechnology.CCFL;
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.EizoDtLcd#getDeviceType() */
  @Override
  public final String getDeviceType() {
    return DEVICE_TYPE;
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.EizoDtLcd#getFrontSensor() */
  @Override
  public final FrontSensor getFrontSensor() {
    // This model has no front sensor, so callers always get null here.
    return null;
  }

  /** @return the lazily created GCT format of this monitor */
  @Override
  public final GctFormat getGctFormat() {
    // The format is built on the first call and reused: 256 entries with 10-bit output.
    if (this.gctFormat == null) {
      this.gctFormat = new GctFormat(256, GctOutputDepth._10BIT);
    }
    return this.gctFormat;
  }

  /** Dimming out is not supported by this monitor. */
  @Override
  public final boolean isDimOutSupported() {
    return false;
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.EizoDtLcd#getLutAccess() */
  @Override
  public final SMD19200LutAccess getLutAccess()
      throws com.garrolor.dt.commons.resourceman.ResourceException {
    // The access is created once, bound to the protocol of the default class
    // (EizoDtSmd19200BusProtocol), and reused on later calls.
    if (this.lutAccess == null) {
      this.lutAccess = new SMD19200LutAccess(
          getCommProtocol(getDefaultCommProtocolClass()));
    }
    return this.lutAccess;
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.LcdDimmable
   *  #isDimmedOut() */
  @Override
  public final boolean isDimmedOut() {
    // This always returns false, matching isDimOutSupported and the empty setDimmedOut.
    return false;
  }

  /** Does nothing, as dimming out is not supported. */
  @Override
  public void setDimmedOut(final boolean dimmedOut) {

  }

  /** @param commSetting -- the comm setting for the monitor to create */
  public SMD19200(final SMD19200Setting commSetting) {
    super(commSetting);
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.EizoDtLcd#getScreenMapper() */
  @Override
  public final ScreenMapper getScreenMapper() {
    // Screen mapping is disabled for this model. Each call returns a new mapper.
    return new DisabledScreenMapper(this);
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtDevice
   *  #getDefaultCommProtocolClass() */
  @Override
  protected final Class<? extends AbstractEizoDtBusProtocol>
      getDefaultCommProtocolClass() {
    return EizoDtSmd19200BusProtocol.class;
  }

  /** @see com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api
   *  .AbstractGeneration1Monitor#getExpectedTypes() */
  @Override
  protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
    // This is the only LCD type this class accepts.
    return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.SMD19200 };
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtLcd
   *  #getRegisterItemGroups() */
  @Override
  protected List<RegisterItemGroup> getRegisterItemGroups()
      throws ResourceException {
    // This model has exactly one register group, which holds the base Gen1 registers plus the
    // SMD19200 ones.
    List<RegisterItemGroup> groups = new ArrayList<RegisterItemGroup>();
    groups.add(new SMD19200RegisterItemGroup());
    return groups;
  }

  /** @return the lazily created firmware version access of this monitor */
  @Override
  public FirmwareVersionAccess getFirmwareVersionAccess() {
    // The access is created on first use from the version provider and reused afterwards.
    if (this.firmwareVersionAccess == null) {
      this.firmwareVersionAccess = new EgdFirmWareVersionAccess(getVersionProvider());
    }
    return this.firmwareVersionAccess;
  }

  /** The GCT format for this monitor. */
  private GctFormat gctFormat;
  /** The LUT-access instance for this monitor. */
  private SMD19200LutAccess lutAccess;
  /** The FirmwareVersionAccess instance for this monitor. */
  private FirmwareVersionAccess firmwareVersionAccess;

  /** The device type (short name) of this monitor, including a blank. */
  private static final String DEVICE_TYPE = "SMD 19200";

}
