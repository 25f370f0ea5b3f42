package com.garrolor.dt.commons.monitor.feature;

/**
 * <p>
 * This class represents a monitor feature based on a 3x3-matrix and an array of three elements. The matrix-type can be changed by
 * {@link MonitorFeature#setBlock(ImageSignalBlock)} method while the matrix-coefficients itself are provided by a {@link ColorMatrix} instance.
 * </p>
 */
public class ColorMatrixFeature extends AbstractMonitorFeature<ColorMatrix, ColorMatrixSpec> {

  /**
   * Creates a new instance of {@link ColorMatrixFeature}.
   *
   * @param spec
   *          the specification how to handle floats within {@link ColorMatrix} matrix
   */
  public ColorMatrixFeature(ColorMatrixSpec spec) {
    // A new feature starts with the identity matrix for its spec.
    super(spec, ColorMatrix.linear(spec));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void reset() {
    // Puts in a fresh identity matrix instead of altering the current block, so holders of the old
    // block keep its values.
    setBlock(ColorMatrix.linear(getSpec()));
  }
}
