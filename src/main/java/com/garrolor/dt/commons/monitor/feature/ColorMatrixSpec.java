package com.garrolor.dt.commons.monitor.feature;

/**
 * Used to specify a {@link ColorMatrix}. Meaning, the precision of the matrix offset and matrix elements is defined by the input specification. This is specified with class
 * {@link FixPointNumberSpec}.
 */
public final class ColorMatrixSpec {

  /**
   * Neither spec is checked for null; ColorMatrix uses the matrix spec for matrix elements and the
   * offset spec for offsets whenever it converts values.
   */
  private final FixPointNumberSpec matrixNumberSpec;
  private final FixPointNumberSpec offsetNumberSpec;

  /**
   * Creates a new instance of {@link ColorMatrixSpec}.
   *
   * @param matrixNumberSpec
   *          the input specification for matrix elements in a color matrix
   * @param offsetNumberSpec
   *          the input specification for matrix offset in a color matrix
   */
  public ColorMatrixSpec(FixPointNumberSpec matrixNumberSpec, FixPointNumberSpec offsetNumberSpec) {
    super();
    this.matrixNumberSpec = matrixNumberSpec;
    this.offsetNumberSpec = offsetNumberSpec;
  }

  public FixPointNumberSpec getMatrixNumberSpec() {
    return this.matrixNumberSpec;
  }

  public FixPointNumberSpec getOffsetNumberSpec() {
    return this.offsetNumberSpec;
  }

}
