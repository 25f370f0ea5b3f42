/*
 * Runs the inherited binary search over every integer from maxValue down to minValue, so index 0
 * holds the largest value. The callback's result must therefore grow as the input value shrinks.
 * The whole range is built as a boxed array before the first probe, so memory grows with the width
 * of the range.
 */
package com.garrolor.dt.commons.algos.search;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Inverse</b> Binary Search for specified as value for lowest corresponding search index.
 *
 */
public class BinaryInverseSearchInt extends BinarySearch<Integer> {

  /**
   * Constructor: For more details see {@link BinarySearch#BinarySearch(BinarySearchCallback)}
   *
   * @param callback
   *          see {@link BinarySearchCallback} for further details
   */
  public BinaryInverseSearchInt(final BinarySearchCallback<Integer> callback) {
    super(callback);
  }

  /**
   * For more details see {@link #search(Object[], ProgressListener...)}
   *
   * @param minValue
   *          minimal value to search
   * @param maxValue
   *          maximal value to search
   * @param progressListeners
   *          see {@link #search(Object[], ProgressListener...)}
   * @return see {@link #search(Object[], ProgressListener...)}
   * @throws IllegalArgumentException
   *           in case maxValue is not greater than minValue (all other corner cases are ignored!)
   * @throws Exception
   *           see {@link #search(Object[], ProgressListener...)}
   */
  public final Integer search(final Integer minValue, final Integer maxValue, final ProgressListener... progressListeners) throws IllegalArgumentException, Exception {
    // Uses greater rather than greaterOrEqual, so a range of a single value is refused with
    // IllegalArgumentException.
    Verify.greater("maxValue", maxValue, "minValue", minValue, IllegalArgumentException.class);

    List<Integer> values = new ArrayList<>();
    // Example: minValue 3 and maxValue 6 give [6, 5, 4, 3]. A result above the expected one moves
    // the search to lower indices, that is toward 6.
    for (Integer value = maxValue; value >= minValue; value--) {
      values.add(value);
    }

    return super.search(values.toArray(new Integer[0]), progressListeners);
  }

}
