/*
 * Interpolates between neighbouring points with a GammaFunction whose exponent comes from a third
 * data row, one value per point. Each segment uses the value stored at its left point. The segment
 * is found by searching the x row for valueAt and the y row for xValueAt.
 */
package com.garrolor.dt.commons.math.function;

import com.garrolor.dt.commons.verifier.Verify;

public class CAPInterpolation extends AbstractGammaInterpolation {
  private static final long serialVersionUID = 1L;

  public CAPInterpolation(final Double[][] data) throws FunctionException {
    super(data);
    // The base checks accept two rows, so the row count is checked against 3 here because
    // determineGamma reads row 2.
    Verify.arrayLength("data.length", data, 3, FunctionException.class);
  }

  @Override
  public final Double valueAt(final Double x) throws FunctionException {
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(getXValues(), x, 2);
    return createGammaFunction(startIndex).valueAt(x);
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(getYValus(), y, 2);
    return createGammaFunction(startIndex).xValueAt(y);
  }

  @Override
  protected final double determineGamma(final int startIndex) {
    // With a window of 2, segment indices run from 0 to dataCount-2, so the last entry of the
    // gamma row is never read.
    return getDataArray()[2][startIndex];
  }
}
