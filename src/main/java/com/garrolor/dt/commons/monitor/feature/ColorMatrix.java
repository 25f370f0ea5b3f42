package com.garrolor.dt.commons.monitor.feature;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Arrays;

/**
 * <p>
 * This class represents a linear transformation for color values.
 * </p>
 * <p>
 * A monitor is able to transform a RGB-value according to the equation
 * </p>
 * <pre>
 * <em>out<sub>i</sub></em> = <em>b<sub>i</sub></em> * <em>in<sub>i</sub></em> + <em>a<sub>i0</sub></em> * <em>Rin</em> + <em>a<sub>i1</sub></em> * <em>Gin</em> + <em>a<sub>i2</sub></em> * <em>Bin</em>
 * </pre>
 * <p>
 * where <em>a</em> is the matrix <em>M</em> of a {@link ColorMatrixFeature} and <em>b</em> is the offset-array of this feature.
 * </p>
 * <p>
 * The original values of a color matrix are stored as integer values in this class, converted according to the number-specs of the given {@link ColorMatrixSpec}.
 * </p>
 *
 * @see ColorMatrixFeature
 */
public class ColorMatrix implements ImageSignalBlock {

  /**
   * Both float and fixed-point forms are kept: apply computes with the floats, while equals and
   * hashCode use only the ints.
   */
  private final float[][] fMatrix;
  private final float[] fOffset;
  private final int[][] matrix;
  private final int[] offset;

  public ColorMatrix(ColorMatrixSpec spec, float[][] fMatrix, float[] fOffset) {
    super();
    if (spec == null) {
      throw new IllegalArgumentException("Argument 'spec' is required");
    }
    // Dimensions are checked before any conversion; a null matrix or row fails with
    // NullPointerException at this check.
    if (fMatrix.length != 3 || fMatrix[0].length != 3 || fMatrix[1].length != 3 || fMatrix[2].length != 3) {
      throw new IllegalArgumentException("matrix must be 3x3");
    }

    if (fOffset.length != 3) {
      throw new IllegalArgumentException("offset-array must have a length of 3");
    }

    // Out-of-range floats are clamped to the spec's limits with a warning rather than rejected;
    // the float arrays below keep the values as given.
    this.offset = toInt(spec.getOffsetNumberSpec(), fOffset);
    this.matrix = toInt(spec.getMatrixNumberSpec(), fMatrix);
    // Copies only the outer array; the row arrays stay shared with the caller.
    this.fMatrix = Arrays.copyOf(fMatrix, fMatrix.length);
    this.fOffset = Arrays.copyOf(fOffset, fOffset.length);
  }

  public ColorMatrix(ColorMatrixSpec spec, int[][] matrix, int[] offset) {
    super();
    if (spec == null) {
      throw new IllegalArgumentException("Argument 'spec' is required");
    }
    if (matrix.length != 3 || matrix[0].length != 3 || matrix[1].length != 3 || matrix[2].length != 3) {
      throw new IllegalArgumentException("matrix must be 3x3");
    }

    if (offset.length != 3) {
      throw new IllegalArgumentException("offset-array must have a length of 3");
    }

    // Copies only the outer array, so rows are shared with the caller; FixPointNumberSpec.toFloat
    // throws IllegalArgumentException for bits above getMaxInt.
    this.matrix = Arrays.copyOf(matrix, matrix.length);
    this.offset = Arrays.copyOf(offset, offset.length);
    this.fMatrix = toFloat(spec.getMatrixNumberSpec(), matrix);
    this.fOffset = toFloat(spec.getOffsetNumberSpec(), offset);
  }

  /**
   * Identity matrix with zero offsets: apply returns every channel unchanged, e.g. (10, 20, 30)
   * stays (10, 20, 30).
   */
  public static ColorMatrix linear(ColorMatrixSpec spec) {
    return new ColorMatrix(spec, //
        new float[][] { //
            new float[] { 1, 0, 0 }, //
            new float[] { 0, 1, 0 }, //
            new float[] { 0, 0, 1 } //
        }, //
        new float[] { 0, 0, 0 });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ImageSignal apply(ImageSignal input) {
    // Each output starts from its offset times the same channel: out_i = b_i * in_i + sum of a_ij
    // * in_j. With offset {1, 0, 0} and a zero matrix, (10, 20, 30) maps to (10, 0, 0).
    final float rgb[] = new float[] { this.fOffset[0] * input.getValue1(), this.fOffset[1] * input.getValue2(), this.fOffset[2] * input.getValue3() };

    for (int i = 0; i < rgb.length; i++) {
      rgb[i] += this.fMatrix[i][0] * input.getValue1() + this.fMatrix[i][1] * input.getValue2() + this.fMatrix[i][2] * input.getValue3();
    }

    // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2; the input position is
    // carried over.
    return new ImageSignal( //
        Math.round(rgb[0]), Math.round(rgb[1]), Math.round(rgb[2]), //
        input.getPosition());
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    ColorMatrix other = (ColorMatrix) obj;
    // deepEquals compares row contents, so two matrices whose floats quantize to the same bits are
    // equal.
    if (!Arrays.deepEquals(this.matrix, other.matrix)) {
      return false;
    }
    if (!Arrays.equals(this.offset, other.offset)) {
      return false;
    }
    return true;
  }

  /**
   * This attribute is used in the override of {@link #apply(ImageSignal)} method.<br>
   *
   * @return A copy of the outer array of the matrix-attribute of type <code>float[][]</code>; the rows are shared.
   */
  public final float[][] getFloatMatrix() {
    return Arrays.copyOf(this.fMatrix, this.fMatrix.length);
  }

  /**
   * @return A copy of the outer array of the matrix-attribute of type <code>int[][]</code>; the rows are shared.
   */
  public final int[][] getMatrix() {
    return Arrays.copyOf(this.matrix, this.matrix.length);
  }

  public final int[] getOffset() {
    return Arrays.copyOf(this.offset, this.offset.length);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.deepHashCode(this.matrix);
    result = prime * result + Arrays.hashCode(this.offset);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(176);

    sb.append("ColorMatrix [matrix={");
    for (int[] element : this.matrix) {
      sb.append('{');
      for (int n = 0; n < element.length; n++) {
        if (n > 0) {
          sb.append(", ");
        }
        // Shows the raw fixed-point bit patterns, not the float values.
        sb.append(String.format("0x%08X", element[n]));
      }
      sb.append('}');
    }
    sb.append("}, offset={");
    for (int n = 0; n < this.offset.length; n++) {
      if (n > 0) {
        sb.append(", ");
      }
      sb.append(String.format("0x%08X", this.offset[n]));
    }

    sb.append("}]");

    return sb.toString();
  }

  private float[] toFloat(FixPointNumberSpec numberSpec, int[] ints) {
    float[] r = new float[ints.length];

    for (int i = 0; i < ints.length; i++) {
      r[i] = numberSpec.toFloat(ints[i]);
    }

    return r;
  }

  private float[][] toFloat(FixPointNumberSpec numberSpec, int[][] ints) {
    float[][] r = new float[ints.length][];

    for (int i = 0; i < ints.length; i++) {
      r[i] = toFloat(numberSpec, ints[i]);
    }

    return r;
  }

  private int[] toInt(FixPointNumberSpec numberSpec, float[] floats) {
    int[] r = new int[floats.length];

    float minFloat = numberSpec.getMinFloat();
    float maxFloat = numberSpec.getMaxFloat();

    // Values below getMinFloat or above getMaxFloat are replaced by that bound, so
    // FixPointNumberSpec.toInt never throws here.
    for (int i = 0; i < floats.length; i++) {
      if (floats[i] < minFloat) {
        LogHelper.warn(this, "Value out of range. Return value: %f instead of %f.", minFloat, floats[i]);
        r[i] = numberSpec.toInt(minFloat);
      } else if (floats[i] > maxFloat) {
        LogHelper.warn(this, "Value out of range. Return value: %f instead of %f.", maxFloat, floats[i]);
        r[i] = numberSpec.toInt(maxFloat);
      } else {
        r[i] = numberSpec.toInt(floats[i]);
      }

    }

    return r;
  }

  private int[][] toInt(FixPointNumberSpec numberSpec, float[][] floats) {
    int[][] r = new int[floats.length][];

    for (int i = 0; i < floats.length; i++) {
      r[i] = toInt(numberSpec, floats[i]);
    }

    return r;
  }
}
