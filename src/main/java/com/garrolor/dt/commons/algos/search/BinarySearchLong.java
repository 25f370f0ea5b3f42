/*
 * Builds every long from minValue to maxValue as a boxed array and runs the inherited binary
 * search on it, returning the chosen long. The order is ascending unless inverted asks for
 * descending order, and the shorter overload always uses ascending order. Because the search
 * halves by comparing results, the callback must report results that grow with the array index:
 * with the value when ascending, and against it when inverted.
 */
package com.garrolor.dt.commons.algos.search;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic Binary Search. At least one important limitation exists: The first call to {@link #search(Object[], ProgressListener...)} has to be performed with a sorted array!
 *
 */
public class BinarySearchLong extends BinarySearch<Long> {

  /**
   * Constructor: For more details see {@link BinarySearch#BinarySearch(BinarySearchCallback)}
   *
   * @param callback
   *          see {@link BinarySearchCallback} for further details
   */
  public BinarySearchLong(final BinarySearchCallback<Long> callback) {
    super(callback);
  }

  /**
   * Search for specified value in an ascending determined array of all values between minValue and maxValue. This method DOES NOT regard the absolute value but the lowest corresponding index (sorted ascending).
   *
   * @param minValue
   *          minimal index to search
   * @param maxValue
   *          maximal index to search
   * @param progressListeners
   *          optional {@link ProgressListener} object(s) to trace the progress of this method.
   * @return best search index corresponding to the given search values. See main description.
   * @throws IllegalArgumentException
   *           in case maxValue is smaller than minValue (all other corner cases are ignored!)
   * @throws Exception
   *           see {@link #search(Object[], ProgressListener...)}
   */
  public final Long search(final Long minValue, final Long maxValue, final ProgressListener... progressListeners) throws IllegalArgumentException, Exception {
    // Same as passing inverted = false.
    return search(minValue, maxValue, false, progressListeners);
  }

  /**
   * Binary Search for specified value in an ascending determined array of all values between minValue and maxValue.
   *
   * @param minValue
   *          minimal index to search
   * @param maxValue
   *          maximal index to search
   * @param inverted
   *          determines if 'minValue' refers to the lowest corresponding index (false - sorted ascending) or 'minValue' to the highest appearance (true - sorted descending in reversed order!)
   * @param progressListeners
   *          optional {@link ProgressListener} object(s) to trace the progress of this method.
   * @return best search value corresponding to the given search values. See main description.
   * @throws IllegalArgumentException
   *           in case maxValue is smaller than minValue (all other corner cases are ignored!)
   * @throws Exception
   *           see {@link #search(Object[], ProgressListener...)}
   */
  public final Long search(final Long minValue, final Long maxValue, final boolean inverted, final ProgressListener... progressListeners) throws IllegalArgumentException, Exception {
    // Equal bounds are accepted and give a single candidate.
    Verify.greaterOrEqual("maxValue", maxValue, "minValue", minValue, IllegalArgumentException.class);

    List<Long> values = new ArrayList<>();
    if (inverted) {
      // Inverted example: minValue 10 and maxValue 12 give [12, 11, 10].
      for (Long value = maxValue; value >= minValue; value--) {
        values.add(value);
      }
    } else {
      // Ascending example: minValue 10 and maxValue 12 give [10, 11, 12].
      for (Long value = minValue; value <= maxValue; value++) {
        values.add(value);
      }
    }

    // Every candidate is boxed and held at once, so the width of the range bounds memory use.
    final Long[] valuesArray = values.toArray(new Long[0]);
    return super.search(valuesArray, progressListeners);
  }

}
