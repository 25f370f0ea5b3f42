/*
 * Finds, among an array of candidate inputs, the one whose measured result lies closest to a
 * target, by halving the index range. For each probe the callback receives the input through
 * setValue and reports a result through getResultValue, and the pair is stored in a map that lasts
 * across calls. The difference to getExpectedResultValue both updates the best candidate and picks
 * the half to continue in, so the halving is only valid if results rise with the array index. The
 * loop stops on an exact match or when the range is empty, and the best probed input is returned.
 */
package com.garrolor.dt.commons.algos.search;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic Binary Search. At least one important limitation exists: The first call to {@link #search(Object[], ProgressListener...)} has to be performed with a sorted array!
 *
 *
 * @param <T>
 *          value type which is needed for search
 */
public class BinarySearch<T> {

  /** Callback used as user API */
  private final BinarySearchCallback<T> callback;

  /** Needed search loops for the last {@link #search(Object[], ProgressListener...)} */
  private int neededSearchLoops;

  /** Map, which contains as key the target value and as value the target result */
  private Map<T, Double> searchResultMap;

  /**
   * Constructor
   *
   * @param callback
   *          see {@link BinarySearchCallback} for further details
   */
  public BinarySearch(final BinarySearchCallback<T> callback) {
    this.callback = callback;
  }

  /**
   * For more details see {@link #getSearchResultMap()}
   *
   * @return unmodifiable {@link #getSearchResultMap()}
   */
  public final Map<T, Double> getUnmodifiableSearchResultMap() {
    // Wraps the live map, so the view reflects later searches but cannot be used to change the
    // map.
    return Collections.unmodifiableMap(getSearchResultMap());
  }

  /**
   * Searches for the best result corresponding the given search values. The best result is determined by the result closest to the result of {@link BinarySearchCallback#getExpectedResultValue()}
   *
   * @param searchValues
   *          array, all searchValues which should be tested during Binary Search!
   * @param progressListeners
   *          optional {@link ProgressListener} object(s) to trace the progress of this method.
   * @return search value which has been determined to be the best result corresponding to {@link BinarySearchCallback#getExpectedResultValue()}
   * @throws Exception
   *           all thrown exception caused by {@link BinarySearchCallback}...
   */
  public final T search(final T[] searchValues, final ProgressListener... progressListeners) throws Exception {
    // The progress total is ceil(log2(n)) steps: 100 values give ceil(6.64) = 7, and a single
    // value gives 0 even though one probe still runs.
    final ProgressSupport progress = new ProgressSupport((int) Math.ceil(Math.log(searchValues.length) / Math.log(2)), false, progressListeners);
    progress.logMessage(String.format("Searching for value = %s", callback.getExpectedResultValue()));

    int minIndex = 0;
    int maxIndex = searchValues.length - 1;
    // Stays null until a probe passes isDifferenceAcceptable. If none does, including the case of
    // an empty array where the loop never runs, the method ends in the IllegalStateException
    // below.
    Integer bestIndex = null;

    // Reset on every call, whereas the result map keeps entries from earlier calls.
    neededSearchLoops = 0;

    // Starting at Double.MAX_VALUE lets the first acceptable probe win the comparison.
    double bestDifference = Double.MAX_VALUE;
    while (minIndex <= maxIndex) {
      neededSearchLoops++;

      // Midpoint taken as an offset from minIndex: minIndex 4 and maxIndex 9 give 4 + 5 / 2 = 6.
      final int currentIndex = minIndex + (int) Math.floor((maxIndex - minIndex) / 2);
      // setValue must come before getResultValue, since the callback reports the result for the
      // value set last.
      callback.setValue(searchValues[currentIndex]);
      final double resultValue = callback.getResultValue();

      // update Search Map!
      getSearchResultMap().put(searchValues[currentIndex], resultValue);

      // Positive means the result overshoots the expected value, negative means it falls short.
      final double difference = resultValue - callback.getExpectedResultValue();
      // The comparison is strict, so on equal distances the earlier probe stays the best.
      if (isDifferenceAcceptable(difference, bestDifference, resultValue)) {
        bestIndex = currentIndex;
        bestDifference = difference;
      }

      // update progress!
      progress.increment();
      progress.logMessage(String.format("Current value = %s (input value %s)", resultValue, searchValues[currentIndex]));

      // An exact hit ends the loop at once. A NaN difference matches none of the branches and
      // reaches the RuntimeException.
      if (difference == 0) {
        break;
      } else if (difference > 0) {
        // Overshoot, so the search continues in the lower half; this relies on results rising with
        // the index.
        maxIndex = currentIndex - 1;
      } else if (difference < 0) {
        // Shortfall, so the search continues in the upper half.
        minIndex = currentIndex + 1;
      } else {
        throw new RuntimeException("Code should never be reached!");
      }
    }

    if (bestIndex == null) {
      throw new IllegalStateException("Could not determine the bestIndex!");
    }

    // The best result is looked up in the map, where it was stored when that value was probed.
    progress.logMessage(String.format("Best value = %s (input value %s)", getSearchResultMap().get(searchValues[bestIndex]), searchValues[bestIndex]));
    progress.finish();

    return searchValues[bestIndex];
  }

  /**
   * For more details see {@link #neededSearchLoops}
   *
   * @return {@link #neededSearchLoops}
   */
  final int getNeededSearchLoops() {
    // Counts probes of the last call: at most floor(log2(n)) + 1, so 100 values take at most 7.
    return neededSearchLoops;
  }

  /**
   * Map, which contains as key the target value and as value the target result. <br>
   * <br>
   * For performance improvements it could be useful to reuse entries of this map in callback {@link BinarySearchCallback#getResultValue()}.
   *
   * @return {@link #searchResultMap}
   */
  protected final Map<T, Double> getSearchResultMap() {
    // Created on first use and never cleared, so results from every search on this instance
    // accumulate, and a value probed again overwrites its earlier result.
    if (searchResultMap == null) {
      searchResultMap = new HashMap<>();
    }
    return searchResultMap;
  }

  /**
   * This method allows to further restrict acceptable values during binary search.
   *
   * @param resultValue
   *          current {@link BinarySearchCallback#getResultValue()} to evaluate for validity.
   * @return true if resultValue is OK (acceptable) - false in any other case.
   */
  protected boolean isResultOk(final double resultValue) {
    // in default implementation the resultValue is always acceptable!
    return true;
  }

  /**
   * Determines if a difference is better than another difference under consideration of any valid condition.
   *
   * @param difference
   *          first difference corresponding to resultValue
   * @param bestDifference
   *          second difference to compare
   * @param resultValue
   *          result corresponding to difference to check for validity
   * @return true if difference is better than bestDifference - false in any other case.
   */
  private boolean isDifferenceAcceptable(final double difference, final double bestDifference, final double resultValue) {
    boolean isBetter = false;
    // isResultOk is checked first, so a subclass can veto a probe however close it is. Vetoed
    // probes still steer the halving, because the direction depends only on the difference.
    if (isResultOk(resultValue)) {
      // Compares magnitudes only, so an overshoot of 0.5 beats a shortfall of -0.7.
      if (Math.abs(difference) < Math.abs(bestDifference)) {
        isBetter = true;
      }
    }

    return isBetter;
  }
}
