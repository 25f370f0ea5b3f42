/*
 * Interpolates with a GammaFunction whose exponent is fitted from three consecutive points, so
 * that the curve from the first to the third passes through the middle one. The function is then
 * built on the first two points of that window. The window is found by searching the x row for
 * valueAt and the y row for xValueAt.
 */
package com.garrolor.dt.commons.math.function;

public class GammaInterpolation extends AbstractGammaInterpolation {
  private static final long serialVersionUID = 1L;

  public GammaInterpolation(final Double[][] data) throws FunctionException {
    super(data);
  }

  @Override
  public final Double valueAt(final Double x) throws FunctionException {
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(getXValues(), x, 3);
    return createGammaFunction(startIndex).valueAt(x);
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    final int startIndex = AbstractInterpolatedFunction.findStartIndex(getYValus(), y, 3);
    return createGammaFunction(startIndex).xValueAt(y);
  }

  @Override
  protected final double determineGamma(final int startIndex) {
    final Double[][] data = getDataArray();
    final double x1 = data[0][startIndex];
    final double y1 = data[1][startIndex];
    final double x = data[0][startIndex + 1];
    final double y = data[1][startIndex + 1];
    final double x2 = data[0][startIndex + 2];
    final double y2 = data[1][startIndex + 2];
    // Gamma is the log of the middle point's y fraction over the log of its x fraction. Example:
    // points (0,0), (5,25), (10,100) give fractions 0.25 and 0.5, so ln 0.25 / ln 0.5 = 2.
    final double gamma = Math.log((y - y1) / (y2 - y1)) / Math.log((x - x1) / (x2 - x1));
    return gamma;
  }
}
