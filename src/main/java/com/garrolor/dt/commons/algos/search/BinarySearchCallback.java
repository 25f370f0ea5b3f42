package com.garrolor.dt.commons.algos.search;

/**
 * API for Binary Search. The aim is: Simplify using of {@link BinarySearch}.
 *
 *
 * @param <T>
 *          value type which is needed for search
 */
public interface BinarySearchCallback<T> {

  /**
   * Sets a value, which should be searched for. {@link #getResultValue()} has to return the result value corresponding to the given value.
   *
   * @param value
   *          some searchValues to search
   * @throws Exception
   *           all needed exception which makes the search inaccurate
   */
  void setValue(final T value) throws Exception;

  /**
   * Determines the resultValue corresponding to the previous set value {@link #setValue(Object)}.
   *
   * @return corresponding result value corresponding to the set value.
   * @throws Exception
   *           some complex method calls within this method could cause an Exception
   */
  double getResultValue() throws Exception;

  /**
   * Value for optimal search. This has to be set in advance!
   *
   * @return optimal value corresponding to {@link #getResultValue()}
   */
  double getExpectedResultValue();

}
