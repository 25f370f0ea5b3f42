package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A Register sub-interface for bits.  
 */
public interface BitRegister extends NumberRegister {

  /**
   * Returns the currently active bit values as a list of descriptions given by enumeration values. The enumeration
   * values describe bits of the register content either been set, or not.
   * 
   * @return the currently active bit values.
   */
  <E extends Enum<?>> List<E> getActiveValues(final E[] enumValues) throws ResourceException;

  /**
   * Returns the currently active bit values as a list of descriptions given by enumeration values. The enumeration
   * values describe bits of the register content either been set, or not.
   * 
   * @return the currently active bit values.
   */
  <E extends Enum<?>> List<E> getActiveValues(final E[] enumValues, long registerContent);

  /**
   * Returns the active bit values of the given register content.
   * 
   * @param enumValues
   *          the enumeration values describing the bits.
   * @param registerContent
   *          the register content to extract the bits from.
   * @return the currently active bit values.
   */
  <E extends Enum<?>> List<E> getActiveValues(final Collection<E> enumValues, long registerContent);

  /**
   * Pairs each described bit with whether it is currently set. The values may come from a device
   * read, hence the ResourceException.
   */
  Map<BitInfo, Boolean> getBitValues() throws ResourceException;
  
  /**
   * Addresses a single bit by position rather than by a BitInfo mask.
   */
  Boolean getValue(final int bitPos) throws ResourceException;

  /**
   * Writes a single bit by position. Counterpart of getValue(int).
   */
  void setValue(int bitPos, Boolean value) throws ResourceException;
 
}
