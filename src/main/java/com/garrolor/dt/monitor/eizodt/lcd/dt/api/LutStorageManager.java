/*
 * Finds where in the monitor's LUT flash storage a set of new LUTs can be programmed, compacting
 * the storage when too few positions remain above the highest used one. provideFlashMemoryForLuts
 * reads the highest used storage position from the monitor's LUT identifiers; when the new LUTs
 * don't fit below the maximum index it calls freeLutStorage. That method reads out every valid LUT
 * that is not being replaced, erases flash and reprograms the kept LUTs from position 0 upward.
 * Subclasses decide through validateHighestUsedLutPosition how the raw highest position is checked
 * or adjusted.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.List;

public abstract class LutStorageManager<MONITOR extends FlashedLutsMonitor> {

  private final MONITOR lcdMonitor;

  protected LutStorageManager(final MONITOR lcdMonitor) {
    super();
    this.lcdMonitor = lcdMonitor;
  }

  public final Long provideFlashMemoryForLuts(final LutIdentifier... luts) throws ResourceException {
    long maxLutIndex = getMonitor().getMaximumLutStorageIndex();
    Long highestUsedStoragePosition = getHighestUsedLutPosition();
    // Fit check example: with maximum index 10 and 3 new LUTs, a highest used position of 7 fits
    // (positions 8, 9 and 10 follow), while 8 triggers compaction.
    if (highestUsedStoragePosition > (maxLutIndex - luts.length)) {
      // not enough flash memory for the set of new LUTs
      highestUsedStoragePosition = freeLutStorage(luts);
      // With assertions enabled this rereads the monitor to confirm that the compacted layout
      // agrees with the position freeLutStorage returned.
      assert highestUsedStoragePosition.equals(getHighestUsedLutPosition());
      if (highestUsedStoragePosition > (maxLutIndex - luts.length)) {
        throw new ResourceException("not enough flash memory for the set of new LUTs");
      }
    }
    // The first free position follows the highest used one; after a compaction that kept no LUTs,
    // freeLutStorage returns -1, so the new LUTs start at 0.
    return highestUsedStoragePosition + 1;
  }

  public final Long provideFlashMemoryForLuts(final ProgrammableLookUpTable... luts) throws ResourceException {
    final List<LutIdentifier> lutIdentifiers = new ArrayList<LutIdentifier>(luts.length);
    for (final ProgrammableLookUpTable table : luts) {
      lutIdentifiers.add(table.getLutIdentifier());
    }
    // Converts the tables to their identifiers and uses the same fit and compaction logic as the
    // identifier overload.
    return provideFlashMemoryForLuts(lutIdentifiers.toArray(new LutIdentifier[lutIdentifiers.size()]));
  }

  protected final Long getHighestUsedLutPosition() throws ResourceException {
    long maxLutPosition = -1;
    for (final LutIdentifier identifier : getMonitor().getLutIdentifiers(true)) {
      final Long tmpValue = identifier.getStoragePosition();
      // Entries at storage position 0xFF are skipped and never count as the highest used position.
      if (tmpValue == 0xFF) {
        continue;
      }
      if (tmpValue > maxLutPosition) {
        maxLutPosition = tmpValue;
      }
    }
    // Starts from -1, so with no counted entries the subclass receives -1.
    return validateHighestUsedLutPosition(maxLutPosition);
  }

  protected final MONITOR getMonitor() {
    return lcdMonitor;
  }

  /**
   * Receives the highest counted storage position, or -1 if none was found, and returns the value
   * used as the highest occupied position; it may throw to reject the value.
   */
  protected abstract long validateHighestUsedLutPosition(final long highestUsedPosition) throws ResourceException;

  private Long freeLutStorage(final LutIdentifier... newLuts) throws ResourceException {

    // 1. gather information on valid LUTs that are to be saved
    final List<LutNumber> lutNumbersToReplace = new ArrayList<LutNumber>();
    for (final LutIdentifier lut : newLuts) {
      // Each new LUT's identifier is reset to position 0, and its number is collected so that
      // stored LUTs with the same number are not read back and therefore are not reprogrammed
      // after the erase.
      lut.setStoragePosition(0L);
      lutNumbersToReplace.add(lut.getLutNumber());
    }
    final List<FlashedLutsMonitor.RawLutData> savedLuts = new ArrayList<FlashedLutsMonitor.RawLutData>();
    for (final LutIdentifier identifier : getMonitor().getLutIdentifiers(true)) {
      // The raw data has to be read here, before the erase below, because savedLuts holds the only
      // copies that get reprogrammed.
      if (identifier.isValid() && !lutNumbersToReplace.contains(identifier.getLutNumber())) {
        savedLuts.add(getMonitor().getRawLutData(identifier));
      }
    }

    // 2. now erase the LUTs
    getMonitor().eraseLutsForCleanUp();

    // 3. reprogram the saved LUTs from storage position 0 on
    Long storagePosition = -1L;
    // Kept LUTs get consecutive positions in list order: with two kept LUTs the positions are 0
    // and 1, and 1 is returned as the new highest used position.
    for (final FlashedLutsMonitor.RawLutData data : savedLuts) {
      storagePosition += 1;
      data.getLutIdentifier().setStoragePosition(storagePosition);
      getMonitor().getLutAccess().progLut(data.getRawLut(), data.getLutIdentifier());
    }
    return storagePosition;
  }
}
