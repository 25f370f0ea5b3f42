/*
 * The line y = m*x + b, given directly or through two points, evaluated in both directions. The
 * two-point constructor computes slope and intercept with the project's BigDecimal type, then
 * converts back to double.
 */
package com.garrolor.dt.commons.math.function;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.math.BigDecimal;

public class LinearFunction extends AbstractFunction implements Cloneable {
  private static final long serialVersionUID = 1L;
  private final Double b;
  private final Double m;

  public LinearFunction(final Double m, final Double b) {
    this.m = m;
    this.b = b;
  }

  public LinearFunction(final Double x1, final Double y1, final Double x2, final Double y2) {
    // Example: points (1,3) and (3,7) give m=(3-7)/(1-3)=2 and b=7-2*3=1.
    this.m = BigDecimal.fromNumber(y1).subtract(y2).divide(BigDecimal.fromNumber(x1).subtract(x2))
        .doubleValue();
    this.b = BigDecimal.fromNumber(y2).subtract(BigDecimal.fromNumber(this.m).multiply(x2))
        .doubleValue();
  }

  @Override
  public LinearFunction clone() {
    try {
      // Copying the fields is enough because both are final and Double values are immutable.
      return (LinearFunction) super.clone();
    } catch (final CloneNotSupportedException e) {
      throw new WrappedRuntimeException(e);
    }
  }

  @Override
  public final Double valueAt(final Double x) {
    return this.m * x + this.b;
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    // A zero slope gives either no x or every x, so both cases throw. Comparing y exactly with b
    // decides the message.
    if (this.m.doubleValue() == 0) {
      if (this.b.equals(y)) {
        throw new FunctionException("Every x-value results in this y!");
      } else {
        throw new FunctionException("No x value for y=" + y + "!");
      }
    }
    return (y - this.b) / this.m;
  }
}
