/*
 * Mutable holder for a Boolean that may be null; the constructor and setter store the value as
 * given and the getter returns it unchanged.
 */
package com.garrolor.dt.commons.carchive;

/**
 * Data structure of a boolean which is stored as one byte.
 *
 */
public final class BooleanOneByte {

  /** Boolean data */
  private Boolean bool;

  /**
   * Constructor
   *
   * @param bool
   *          initializing data
   */
  public BooleanOneByte(final Boolean bool) {
    this.bool = bool;
  }

  /**
   * For more details see {@link #bool}
   *
   * @return {@link #bool}
   */
  public final Boolean getBool() {
    return bool;
  }

  /**
   * For more details see {@link #bool}
   *
   * @param bool
   *          {@link #bool}
   */
  public final void setBool(final Boolean bool) {
    this.bool = bool;
  }

}
