/*
 * Interpolates piecewise linearly. Each call picks the two-point segment around the argument and
 * delegates to a LinearFunction through those points. Past the first or last point, the end
 * segment's line is extended.
 */
package com.garrolor.dt.commons.math.function;

public class LinearInterpolation extends AbstractInterpolatedFunction {
  private static final long serialVersionUID = 1L;

  public LinearInterpolation(final Double[][] data) throws FunctionException {
    super(data);
  }

  @Override
  public final Double valueAt(final Double x) {

    final Double[] xValues = getDataArray()[0];
    final Double[] yValues = getDataArray()[1];

    // Example: x {0,10,20}, y {0,5,20} and x=15 select index 1. The segment (10,5)-(20,20) has
    // m=1.5 and b=-10, which gives 12.5.
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(xValues, x, 2);
    final Double x1 = xValues[startIndex];
    final Double x2 = xValues[startIndex + 1];
    final Double y1 = yValues[startIndex];
    final Double y2 = yValues[startIndex + 1];
    return new LinearFunction(x1, y1, x2, y2).valueAt(x);
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    final Double[] xValues = getDataArray()[0];
    final Double[] yValues = getDataArray()[1];

    // The segment is searched in the y row, and a flat segment makes LinearFunction.xValueAt
    // throw.
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(yValues, y, 2);
    final Double x1 = xValues[startIndex];
    final Double x2 = xValues[startIndex + 1];
    final Double y1 = yValues[startIndex];
    final Double y2 = yValues[startIndex + 1];
    return new LinearFunction(x1, y1, x2, y2).xValueAt(y);
  }
}
