/*
 * Power curve through two points: the offset from x1 becomes a fraction of the span, which is
 * raised to gamma and mapped onto y1..y2. xValueAt inverts this with exponent 1/gamma.
 */
package com.garrolor.dt.commons.math.function;

public class GammaFunction extends AbstractFunction {
  private static final long serialVersionUID = 1L;

  private final double gamma;
  private final double x1;
  private final double x2;
  private final double y1;
  private final double y2;

  public GammaFunction(final double x1, final double x2, final double y1, final double y2,
                       final double gamma) {
    super();
    this.gamma = gamma;
    this.x1 = x1;
    this.x2 = x2;
    this.y1 = y1;
    this.y2 = y2;
  }

  @Override
  public final Double valueAt(final Double x) throws FunctionException {
    // Example: x1=0, x2=10, y1=0, y2=100, gamma=2 and x=5 give fraction 0.5, squared 0.25, result
    // 25. Left of x1 the base is negative, and Math.pow then returns NaN for a non-integer gamma.
    final Double result = this.y1 + (this.y2 - this.y1)
                          * Math.pow((x - this.x1) / (this.x2 - this.x1), this.gamma);
    assert !result.isNaN();
    return result;
  }

  @Override
  public final Double xValueAt(final Double y) throws FunctionException {
    return this.x1 + (this.x2 - this.x1)
           * Math.pow((y - this.y1) / (this.y2 - this.y1), 1.0d / this.gamma);
  }

}
