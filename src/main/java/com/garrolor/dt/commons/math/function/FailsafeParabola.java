/*
 * Answers through a Parabola built on the same data. When that throws a FunctionException, it logs
 * a warning and answers from a LinearInterpolation over the same points. Both delegates are built
 * once in the constructor.
 */
package com.garrolor.dt.commons.math.function;

import com.garrolor.dt.commons.logging.LogHelper;

/**
 * Returns linear interpolated values, if the parabola interpolation is not possible.
 */
public class FailsafeParabola extends AbstractInterpolatedFunction {
  private static final long serialVersionUID = 1L;

  private final LinearInterpolation linearInterpolation;
  private final Parabola parabolaInterpolation;

  public FailsafeParabola(final Double[][] data) throws FunctionException {
    super(data);
    this.parabolaInterpolation = new Parabola(data);
    this.linearInterpolation = new LinearInterpolation(data);
  }

  @Override
  public final Double valueAt(final Double x) {
    try {
      return this.parabolaInterpolation.valueAt(x);
    } catch (final FunctionException e) {
      LogHelper.warn(this, e, "parabola interpolation failed -> will fallback to linear interpolation");
      return this.linearInterpolation.valueAt(x);
    }
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    try {
      return this.parabolaInterpolation.xValueAt(y);
    } catch (final FunctionException e) {
      LogHelper.warn(this, e, "parabola interpolation failed -> will fallback to linear interpolation");
      return this.linearInterpolation.xValueAt(y);
    }
  }

}
