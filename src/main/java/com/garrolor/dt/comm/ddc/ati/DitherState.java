package com.garrolor.dt.comm.ddc.ati;

import com.garrolor.dt.commons.lang.EnumUtilities;
import com.garrolor.dt.commons.lang.Valueable;

/**
 * The <code>DitherState</code> describes the possible dithering states.
 * 
 */
public enum DitherState implements Valueable {
  /**
   * The dither state {@link #DITHER_DISABLED} means the dithering is disabled.
   */
  DITHER_DISABLED(1),
  /**
   * The dither state {@link #DITHER_ENABLED} means the dithering is enabled.
   */
  DITHER_ENABLED(2),
  /**
   * The dither state {@link #DITHER_UNKNOWN} means the dithering state is not known.
   */
  DITHER_UNKNOWN(0);

  /**
   * This is the integer used by the native driver: 0 unknown, 1 disabled, 2 enabled. It differs
   * from the declaration order, so ordinal() must not stand in for it.
   */
  private final int value;

  /**
   * Constructor
   * 
   * @param value integer value that represents the driver dither state.
   */
  private DitherState(int value) {

    this.value = value;
  }

  /**
   * Factory method to get the enum for a given integer.
   * 
   * @param value integer value that represents the driver dither state.
   * 
   * @return the enum value.
   */
  public static DitherState valueOf(int value) {

    // The lookup matches getValue(), not the constant name or ordinal.
    return EnumUtilities.valueOf(DitherState.class, value);
  }

  @Override
  public final int getValue() {

    return this.value;
  }
}
