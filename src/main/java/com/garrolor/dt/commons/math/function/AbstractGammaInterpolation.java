/*
 * Builds a two-point GammaFunction on the data segment that starts at a given index. Subclasses
 * decide how the exponent for that segment is obtained.
 */
package com.garrolor.dt.commons.math.function;

public abstract class AbstractGammaInterpolation extends AbstractInterpolatedFunction {
  private static final long serialVersionUID = 1L;

  public AbstractGammaInterpolation(final Double[][] data) throws FunctionException {
    super(data);
  }

  protected final GammaFunction createGammaFunction(final int startIndex) {
    final Double[][] data = getDataArray();

    // startIndex may be at most dataCount-2 because the point after it is read. Callers get it
    // from findStartIndex.
    final double x1 = data[0][startIndex];
    final double x2 = data[0][startIndex + 1];
    final double y1 = data[1][startIndex];
    final double y2 = data[1][startIndex + 1];
    final double gamma = determineGamma(startIndex);

    return new GammaFunction(x1, x2, y1, y2, gamma);
  }

  protected abstract double determineGamma(int startIndex);
}
