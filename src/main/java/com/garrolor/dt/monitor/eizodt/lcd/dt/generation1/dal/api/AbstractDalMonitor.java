/*
 * Implements the DAL monitor on top of the generation-1 monitor: LUT access, the GCT format, LUT
 * listing and readback, LUT clean-up, dim-out control and firmware checks. getLutAccess builds a
 * DalLutAccess from the protocol named by getDefaultCommProtocolClass and a DalLutStorageManager
 * over this monitor. eraseLutsForCleanUp and getRawLutData both work through that access object.
 * The LUT access, GCT format and firmware version access are each created on their first request
 * and the same instance is returned afterwards.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EgdFirmWareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FlashedLutsMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGeneration1Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.Gen1LutIdentifier;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDalMonitor extends AbstractGeneration1Monitor implements DalMonitor {

  /**
   * Instantiates an abstract DAL monitor.
   *
   * @param commDeviceSetting is the communication device setting for a DAL monitor.
   */
  public AbstractDalMonitor(final AbstractDalMonitorSetting commDeviceSetting) {
    super(commDeviceSetting);
  }

  @Override
  public final void eraseLutsForCleanUp() throws ResourceException {
    // Erases the LUTs first, then walks all identifiers, including the general-purpose data LUT.
    // Any identifier that is not valid but still holds a nonzero storage position gets its
    // identifier register set to 0. Identifiers already at position 0 are skipped. The cast holds
    // because getLutIdentifiers(true) builds a list of Gen1LutIdentifier.
    this.getLutAccess().eraseLuts();
    for (LutIdentifier lutIdentifier : this.getLutIdentifiers(true)) {
      Gen1LutIdentifier gen1LutIdentifier = (Gen1LutIdentifier)lutIdentifier;
      if (!gen1LutIdentifier.isValid() && gen1LutIdentifier.getStoragePosition() != 0) {
        gen1LutIdentifier.getLutIdentifierRegister().write(0L);
        // prog() follows write() so the zero is programmed into the register and is not only
        // written.
        gen1LutIdentifier.getLutIdentifierRegister().prog();
      }
    }
  }
  
  private GctFormat gctFormat;

  @Override
  public final GctFormat getGctFormat() throws ResourceException {
    if (this.gctFormat == null) {
      // Built from the fixed values shown on the first call and cached in the field for later
      // calls.
      this.gctFormat = new GctFormat(256, GctOutputDepth._10DOT5BIT_DAL);
    }
    return this.gctFormat;
  }

  private DalLutAccess lutAccess;

  @Override
  public final DalLutAccess getLutAccess() throws ResourceException {
		if (this.lutAccess == null) {
		  // The protocol instance comes from the DAL default protocol class, and the storage
		  // manager is bound to this monitor, so LUT programming asks this monitor for storage
		  // positions.
		  this.lutAccess =
		      new DalLutAccess(this.getCommProtocol(this.getDefaultCommProtocolClass()), new DalLutStorageManager(this));
		}
    return this.lutAccess;
	}
  
  @Override
  public final List<? extends LutIdentifier> getLutIdentifiers(boolean includingDataLut) throws ResourceException {
    // A fresh list is filled with the base identifiers, so appending the data LUT identifier
    // leaves the list returned by getLutIdentifiers() unchanged.
    List<Gen1LutIdentifier> lutIdentifiers = new ArrayList<Gen1LutIdentifier>();
    lutIdentifiers.addAll(this.getLutIdentifiers());
    if (includingDataLut) {
      lutIdentifiers.add(this.getLutIdentifierForGeneralPurposeData());
    }
    return lutIdentifiers;
  }

  @Override
  public final Long getMaximumLutStorageIndex() throws ResourceException {
    // MAX_NUM_LUTS holds a count, while storage indices start at 0, so the highest index is count
    // minus one. For example, 16 gives 15, and a register value of 0 gives -1.
    return this.getNumberRegister(RegisterIdent.MAX_NUM_LUTS).getValue().longValue() - 1L;
  }

  @Override
  public final FlashedLutsMonitor.RawLutData getRawLutData(LutIdentifier lutIdentifier) throws ResourceException {
    // An invalid identifier returns null and leaves the LUT selection untouched.
    if (lutIdentifier.isValid()) {
      // readLUT takes no identifier and reads the active LUT. The requested LUT is therefore
      // activated first, and the previously active identifier is kept so the selection can be put
      // back afterwards.
      LutIdentifier previous = this.getActiveLutIdentifier();
      lutIdentifier.activate();
      FlashedLutsMonitor.RawLutData rawLutData =
          new FlashedLutsMonitor.RawLutData(lutIdentifier, this.getLutAccess().readLUT()[0]);
      // If nothing valid was active before, 0xFF is written to the LUT selector instead of
      // restoring an identifier.
      if (previous != null && previous.isValid()) {
        previous.activate();
      } else {
        this.getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(0xFFL);
      } 
      return rawLutData;
    }
    return null;
  }

  @Override
  public final boolean hasFirmwareWithoutSecondAck() {
    try {
      // A firmware version below 12 counts as lacking the second ACK. For example, 11 gives true
      // and 12 gives false.
      if (this.getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getVersion() < 12) {
        return true;
      }
      return false;
    } catch (ResourceException e) {
      LogHelper.warn(this, e, "Error when reading firmware version.");
      return true;
    }
  }
  
  @Override
  public final boolean isDimmedOut() throws ResourceException {
    // Bit 1 of the PLANON_ON_OFF register reports the dimmed-out state.
    return this.getBitRegister(RegisterIdent.PLANON_ON_OFF).getValue(1);
  }

  @Override
  public final boolean isDimOutSupported() {
    return true;
  }

  @Override
  public final void setDimmedOut(boolean dimmedOut) throws ResourceException {
    // Bits 0 and 1 are always written as opposites: dimming clears bit 0 and sets bit 1, and
    // undimming does the reverse. Bit 0 is written first.
    this.getBitRegister(RegisterIdent.PLANON_ON_OFF).setValue(0, !dimmedOut);
    this.getBitRegister(RegisterIdent.PLANON_ON_OFF).setValue(1, dimmedOut);
  }

  @Override
  protected final Class<? extends AbstractEizoDtBusProtocol> getDefaultCommProtocolClass() {
    // getLutAccess uses this class to choose its protocol.
    return EizoDtDalBusProtocol.class;
  }
  
  private FirmwareVersionAccess firmwareVersionAccess;
  
  @Override
  public FirmwareVersionAccess getFirmwareVersionAccess() {
    // Wraps the version provider on the first call and reuses the wrapper afterwards.
    if (firmwareVersionAccess == null) {
      firmwareVersionAccess = new EgdFirmWareVersionAccess(getVersionProvider());
    }
    return firmwareVersionAccess;
  }
}
