/*
 * Interpolates with a quadratic a*x^2+b*x+c fitted by DTMath.linsolve to the three points nearest
 * the argument, and the coefficients are recomputed on every call. valueAt fits around x. xValueAt
 * fits around y, solves the quadratic for y with the p-q formula, and picks one of the two roots.
 */
package com.garrolor.dt.commons.math.function;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;

import java.util.Arrays;

/**
 * Parabel, a*x^2+b*x+c
 */
public class Parabola extends AbstractInterpolatedFunction {
  private static final long serialVersionUID = 1L;

  public Parabola(final Double[][] data) throws FunctionException {
    super(data);
  }

  @Override
  public final Double valueAt(final Double x) throws FunctionException {
    final Double[] abc = calculateParabolaCoefficentsForX(x);
    return (abc[0] * x * x + abc[1] * x + abc[2]);
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {

    final Double[] abc = calculateParabolaCoefficentsForY(y);
    Double x1;
    Double x2;
    // When a is below 1E-10 in size, the fit is treated as a line and inverted directly.
    if (Math.abs(abc[0].doubleValue()) < 1E-10) {
      if (Math.abs(abc[1].doubleValue()) < 1E-10) { // 0 = y
        throw new FunctionException("No x for y=<" + y + ">");
      }
      return (y - abc[2]) / abc[1];
    }
    // xValuesForY repeats the coefficient fit for the same y.
    final Double[] x = xValuesForY(y);
    x1 = x[0];
    x2 = x[1];

    LogHelper.debug(this, "Possible x-values: %s", Arrays.toString(x));

    return findBestResult(x1, x2, y);
  }

  /**
   * Normalizes to x^2+p*x+q=0 with p=b/a and q=(c-y)/a. Example: a=1, b=0, c=0, y=4 give p=0,
   * q=-4, roots 2 and -2. A negative discriminant makes both roots NaN.
   */
  public final Double[] xValuesForY(final Double y) throws FunctionException {
    final Double p;
    final Double q;
    final Double[] pq = calcNormalizedParabolaCoeffs(y);
    p = pq[0];
    q = pq[1];

    final Double[] x = new Double[2];
    x[0] = -p / 2 + Math.sqrt(Math.pow(p / 2, 2) - q);
    x[1] = -p / 2 - Math.sqrt(Math.pow(p / 2, 2) - q);

    return x;
  }

  protected final Double[] calculateParabolaCoefficentsForX(final Double x)
      throws FunctionException {
    return calcParabolaCoeffsForMatrix(getSubDataArray(x, true, 3));
  }

  protected final Double[] calculateParabolaCoefficentsForY(final Double y)
      throws FunctionException {
    return calcParabolaCoeffsForMatrix(getSubDataArray(y, false, 3));

  }

  /**
   * Calculates the (normalized) coefficients of a parabola for a given value y.
   */
  private Double[] calcNormalizedParabolaCoeffs(final Double y) throws FunctionException {
    final Double[] abc = calculateParabolaCoefficentsForY(y);
    final Double[] pq = new Double[2];
    if (abc[0] == null) {
      throw new FunctionException("a must not be null!");
    }
    pq[0] = abc[1] / abc[0];
    pq[1] = (abc[2] - y) / abc[0];
    return pq;
  }

  /**
   * Turning linsolve's IllegalArgumentException into a FunctionException is what lets
   * FailsafeParabola fall back.
   */
  private Double[] calcParabolaCoeffsForMatrix(final Double[][] data) throws FunctionException {
    try {
      return DTMath.linsolve(data[0], data[1]);
    } catch (final IllegalArgumentException e) {
      throw new FunctionException(e);
    }
  }

  private Double findBestResult(final Double x1, final Double x2, final Double y)
      throws FunctionException {
    // Double.equals treats NaN as equal to NaN, unlike ==, so this catches the
    // negative-discriminant case.
    if (x1.equals(Double.NaN) && x2.equals(Double.NaN)) {
      throw new FunctionException(String.format("No valid result found! (x1=%s,x2=%s)", x1, x2));
    }
    if (x1.equals(x2)) {
      return x1;
    }

    // Check which value is in the observed range. Prefer such a value.
    final Double[] data = getSubDataArray(y, false, 3)[0];
    final Double minX = data[0];
    final Double maxX = data[data.length - 1];
    if (x1 >= minX && x1 <= maxX && (x2 < minX || x2 > maxX)) {
      return x1;
    }
    if (x2 >= minX && x2 <= maxX && (x1 < minX || x1 > maxX)) {
      return x2;
    }

    // More than one result -> take the x value where y is near the target.
    final int bestIndex = AbstractInterpolatedFunction.findNearestIndex(getYValus(), y);
    final Double bestXValue = getXValues()[bestIndex];

    if (Math.abs(x1 - bestXValue) <= Math.abs(x2 - bestXValue)) {
      LogHelper.debug(this, "best x-value: %s", x1);
      return x1;
    }
    LogHelper.debug(this, "best x-value: %s", x2);
    return x2;
  }

}
