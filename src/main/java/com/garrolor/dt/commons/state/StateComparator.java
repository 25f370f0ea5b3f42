/*
 * Compares State values by declaration order, ascending by default or reversed when built with
 * false, after passing both arguments through Verify.notNull.
 */
package com.garrolor.dt.commons.state;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;
import java.util.Comparator;

public class StateComparator implements Comparator<State>, Serializable {
  private static final long serialVersionUID = 1L;
  private final Boolean ascending;

  public StateComparator() {
    this(Boolean.TRUE);
  }

  public StateComparator(final Boolean ascending) {
    this.ascending = ascending;
  }

  public final int compare(final State state1, final State state2) {
    Verify.notNull("state1", state1);
    Verify.notNull("state2", state2);

    // Descending swaps the operands, so comparing OK with STOP gives a negative result ascending
    // and a positive one descending.
    return ascending.booleanValue() ? state1.compareTo(state2) : state2.compareTo(state1);
  }
}
