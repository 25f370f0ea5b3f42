/*
 * Programs LUTs for the DAL monitor and asks the LutStorageManager for flash storage positions
 * before each write. The varargs progLut gets one starting position for the whole batch. It
 * computes each LUT's monochrome GCT and writes it through the inherited progLut(Word[],
 * LutIdentifier).
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.LutStorageManager;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api.AbstractGen1LutAccess;

class DalLutAccess extends AbstractGen1LutAccess {
  private final LutStorageManager<?> lutStorageManager;

  DalLutAccess(AbstractEizoDtBusProtocol commProtocol, LutStorageManager<?> lutStorageManager) {
    super(commProtocol);
    this.lutStorageManager = lutStorageManager;
  }

  @Override
  public final void progLut(final ProgrammableLookUpTable ... luts) throws ResourceException, FunctionException {
    // Positions are handed out consecutively from this value in argument order. For example, a
    // start of 3 with three LUTs gives positions 3, 4 and 5.
    Long storagePosition = this.getLutStorageManager().provideFlashMemoryForLuts(luts);
    for (ProgrammableLookUpTable lut : luts) {
      Word[] lutRawData = lut.calculateMonochromeGct();
      LutIdentifier lutIdentifier = lut.getLutIdentifier();
      // The position is set on the identifier before the write, so the identifier passed to
      // progLut already carries it.
      lutIdentifier.setStoragePosition(storagePosition);
      progLut(lutRawData, lutIdentifier);
      storagePosition++;
    }
  }

  @Override
  public void progLutAndDetermineStoragePosition(Word[] lutRawData, LutIdentifier lutIdentifier) throws ResourceException {
    // Same as the batch path, for one raw table that is already computed and gets a single
    // position.
    Long storagePosition = this.getLutStorageManager().provideFlashMemoryForLuts(lutIdentifier);
    lutIdentifier.setStoragePosition(storagePosition);
    progLut(lutRawData, lutIdentifier);
  }

  private LutStorageManager<?> getLutStorageManager() {
    return this.lutStorageManager;
  }
}
