/*
 * Holds the sample points: row 0 has the x values, row 1 the y values, and further rows are
 * allowed. The points are validated once at construction. The helpers locate a window of
 * consecutive points around a target. Subclasses call findStartIndex or getSubDataArray to pick
 * the points their local formula uses, searching the x row for valueAt and the y row for xValueAt.
 */
package com.garrolor.dt.commons.math.function;

import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.math.DTMath;

public abstract class AbstractInterpolatedFunction extends AbstractFunction implements
    InterpolatedFunction {
  private static final long serialVersionUID = 1L;

  private final Double[][] data;

  public AbstractInterpolatedFunction(final Double[][] data) throws FunctionException {
    verifyData(data);
    this.data = data;
  }

  /**
   * 
   * @param values
   *          Values to search
   * @param target
   *          Value for which the nearest index is needed
   * @return The index of the element in "values" which is nearest to the
   *         target. Returns <code>-1</code> if "values" is empty.
   */
  protected static int findNearestIndex(final Double[] values, final Double target) {
    Double bestDiff = Double.MAX_VALUE;
    int nearesIndex = -1;
    for (int i = 0; i < values.length; i++) {
      final double actualDiff = Math.abs(values[i] - target);
      // Because the test is <=, equal distances go to the later index: values {1,3} with target 2
      // gives 1.
      if (actualDiff <= bestDiff) {
        bestDiff = actualDiff;
        nearesIndex = i;
      }
    }
    return nearesIndex;
  }

  /**
   * Returns the first index of count consecutive points around target, clamped to 0..length-count,
   * and targets at or past either end get the end window. Example with values {0,1,2,3,4}: for
   * count 3, target 2.4 is nearest index 2 and lies above it, so 2-1 gives window {1,2,3}. For
   * count 2, target 1.6 is nearest index 2 and lies below it, so 2-1 gives {1,2}.
   */
  protected static int findStartIndex(final Double[] values, final Double target, final int count) {
    if (count < 2) {
      throw new IllegalArgumentException("count must be >= 2");
    }
    if (values.length < count) {
      throw new IllegalArgumentException("Not enough data");
    }

    if (target <= values[0]) {
      return 0;
    }
    if (target >= values[values.length - 1]) {
      return values.length - count;
    }

    int index = findNearestIndex(values, target);
    if (target <= values[index]) {
      index -= count / 2;
    } else {
      index -= (count - 1) / 2;
    }
    return Math.max(0, Math.min(values.length - count, index));
  }

  /**
   * Rows beyond the first two are allowed. The x and y rows must have equal length, hold at least
   * two points, and the x values must pass DTMath.isMonotonic.
   */
  protected static void verifyData(final Double[][] data) throws FunctionException {
    if (data.length < 2) {
      throw new FunctionException("Invalid data: Expected data.length>=<2>, but was <"
          + data.length + ">!");
    }
    if (data[0].length != data[1].length) {
      throw new FunctionException(
          "The length of the x-values (data[0][]) must be the same as of the y-values (data[1][])!");
    }
    if (data[0].length < 2) {
      throw new FunctionException("The Data-Count must be at least 2");
    }
    if (!DTMath.isMonotonic(true, data[0])) {
      throw new FunctionException("The x values must be monotonic, but were not!");
    }
  }

  protected static void verifyData(final Double[][] data, final int expectedLength)
      throws FunctionException {
    verifyData(data);
    if (data[0].length != expectedLength) {
      throw new FunctionException("Wrong data count: Expected <" + expectedLength
          + ">, but was <" + data[0].length + ">!");
    }
  }

  @Override
  public final int getDataCount() {
    return data[0].length;
  }

  @Override
  public final Double[] getXValues() {
    return data[0];
  }

  @Override
  public final Double[] getYValus() {
    return data[1];
  }

  protected final Double[][] getDataArray() {
    return data;
  }

  protected final Double[][] getSubDataArray(final Double target, final boolean isX,
                                             final int count) {
    // The window is capped at the number of points, so asking for 10 points from 4 uses all 4.
    // Both rows are sliced from the same start index.
    final int subArrayLength = Math.min(this.data[0].length, count);

    final Double[][] subData = new Double[2][];
    int startIndex;
    if (isX) {
      startIndex = findStartIndex(this.data[0], target, subArrayLength);
    } else {
      startIndex = findStartIndex(this.data[1], target, subArrayLength);
    }
    subData[0] = ArrayUtils.subArray(this.data[0], startIndex, subArrayLength);
    subData[1] = ArrayUtils.subArray(this.data[1], startIndex, subArrayLength);
    return subData;
  }
}
