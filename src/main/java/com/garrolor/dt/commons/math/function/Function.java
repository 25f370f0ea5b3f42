package com.garrolor.dt.commons.math.function;

/**
 * A function of one variable that can be evaluated forwards and inverted. Undefined or ambiguous
 * results are signalled with FunctionException.
 */
public interface Function {
  /**
   * Calculates a continuous (interpolated) value for the given x.
   * 
   * @param x
   *          of which the y is needed
   * @return The y-value for the given x
   * @throws FunctionException
   *           failure of the function
   */
  Double valueAt(Double x) throws FunctionException;

  /**
   * Like {@link #valueAt(Double)} but accepts an array of x-values.
   */
  Double[] valuesAt(Double[] xValues) throws FunctionException;

  /**
   * Calculates a continuous (interpolated) x-value for the given y.
   * 
   * Use does not make sense, if a y-value is assigned to multiple x-values -> may throw an
   * {@link FunctionException}.
   * 
   * @param y
   *          of which the x is needed
   * @return The x-value for the given y
   * @throws FunctionException
   *           failure of the function
   */
  Double xValueAt(Double y) throws FunctionException;
}
