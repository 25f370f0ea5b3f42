/*
 * Gives functions in this package batch evaluation that maps each x through valueAt, keeping input
 * order.
 */
package com.garrolor.dt.commons.math.function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFunction implements Function, Serializable {
  private static final long serialVersionUID = 1L;

  @Override
  public String toString() {
    return "AbstractFunction[]";
  }

  @Override
  public final Double[] valuesAt(final Double[] xValues) throws FunctionException {
    // A FunctionException from any element aborts the whole call without partial results.
    final List<Double> yValues = new ArrayList<Double>(xValues.length);
    for (final Double x : xValues) {
      yValues.add(this.valueAt(x));
    }
    return yValues.toArray(new Double[yValues.size()]);
  }

}
