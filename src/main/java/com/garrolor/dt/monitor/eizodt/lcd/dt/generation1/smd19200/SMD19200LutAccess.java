/*
 * Programs lookup tables on SMD19200 monitors through the inherited gen-1 routine, placing each
 * table at the storage position equal to its LUT number.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGen1LutAccess;

class SMD19200LutAccess extends AbstractGen1LutAccess {

  SMD19200LutAccess(final AbstractEizoDtBusProtocol commProtocol) {
    super(commProtocol);
  }

  @Override
  public final void progLut(final ProgrammableLookUpTable... luts)
      throws ResourceException, FunctionException {
    // Each table is turned into monochrome GCT words and stored in turn, so an empty argument list
    // programs nothing.
    for (ProgrammableLookUpTable plut : luts) {
      final Word[] rawData = plut.calculateMonochromeGct();
      LutIdentifier ident = plut.getLutIdentifier();
      ident.setStoragePosition(ident.getLutNumber().longValue());
      progLut(rawData, ident);
    }
  }

  @Override
  public final void progLutAndDetermineStoragePosition(
      final Word[] lutRawData, final LutIdentifier lutIdentifier)
    throws ResourceException {
    // Forwards unchanged, so the storage position stays whatever the caller already set on the
    // identifier.
    progLut(lutRawData, lutIdentifier);
  }

}
