/*
 * Three states in the order OK, WARN, STOP; each constructor passes its actual ordinal and its
 * declared number to Verify.equals, naming IllegalArgumentException.
 */
package com.garrolor.dt.commons.state;

import com.garrolor.dt.commons.verifier.Verify;

public enum State {
  OK(0),
  WARN(1),
  STOP(2);

  private State(final int expectedOrdinal) {
    Verify.equals("this.ordinal()", Integer.valueOf(ordinal()), "expectedOrdinal", Integer
        .valueOf(expectedOrdinal), IllegalArgumentException.class);
  }

  public final String getName() {
    return name();
  }
}
