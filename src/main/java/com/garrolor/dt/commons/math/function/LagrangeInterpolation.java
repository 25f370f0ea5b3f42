/*
 * Evaluates the Lagrange polynomial through a window of neighbouring points around the argument.
 * xValueAt inverts it by swapping the roles of x and y. The window comes from getSubDataArray, so
 * fewer points are used when less data exists.
 */
package com.garrolor.dt.commons.math.function;

@Deprecated
public class LagrangeInterpolation extends AbstractInterpolatedFunction {
  private static final long serialVersionUID = 1L;
  /**
   * Used as the window's point count, 10 by default. A value below 2 is rejected by findStartIndex
   * at evaluation time, not here.
   */
  private final int maxDegreeOfPolynom;

  public LagrangeInterpolation(final Double[][] data) throws FunctionException {
    this(data, 10);
  }

  public LagrangeInterpolation(final Double[][] data, final int maxDegreeOfPolynom)
      throws FunctionException {
    super(data);
    this.maxDegreeOfPolynom = maxDegreeOfPolynom;
  }

  private static Double[] calcLagrangeCoeff(final Double[] x, final Double t) {
    // Coefficient i is the product over k≠i of (t-x[k])/(x[i]-x[k]). Example: x={0,1,2} and t=1.5
    // give -0.125, 0.75 and 0.375, which sum to 1. Equal nodes make a denominator zero.
    final Double[] lagrangeCoeffs = new Double[x.length];
    for (int i = 0; i < x.length; i++) {
      Double numerator = (1d);
      Double denominator = (1d); // Produkt
      for (int k = 0; k < x.length; k++) {
        if (k != i) {
          numerator = numerator * (t - x[k]);
          denominator = denominator * (x[i] - x[k]);
        }
      }
      lagrangeCoeffs[i] = numerator / denominator;
    }
    return lagrangeCoeffs;
  }

  @Override
  public final Double valueAt(final Double x) throws FunctionException {

    final Double[][] subData = getSubDataArray(x, true, this.maxDegreeOfPolynom);

    final Double[] lagrangeCoeffs = calcLagrangeCoeff(subData[0], x);

    Double r = 0d; // f(t) = sum over i of subData[1][i] * coeff[i]
    for (int i = 0; i < lagrangeCoeffs.length; i++) {
      r = r + subData[1][i].doubleValue() * lagrangeCoeffs[i].doubleValue();
    }
    return r;
  }

  @Override
  public final Double xValueAt(final Double y) {

    // The window is found in the y row, and x is treated as a polynomial in y.
    final Double[][] subData = getSubDataArray(y, false, this.maxDegreeOfPolynom);

    final Double[] WiforY = calcLagrangeCoeff(subData[1], y);

    Double r = 0d; // x(t) = sum over i of subData[0][i] * coeff[i]

    for (int i = 0; i < WiforY.length; i++) {
      r = r + subData[0][i].doubleValue() * WiforY[i].doubleValue();
    }

    return r;
  }

}
