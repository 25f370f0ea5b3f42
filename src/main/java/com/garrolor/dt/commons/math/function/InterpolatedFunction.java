/*
 * Adds access to the sample data behind an interpolation: the point count and the x and y arrays.
 */
package com.garrolor.dt.commons.math.function;

public interface InterpolatedFunction extends Function {
  int getDataCount();

  Double[] getXValues();

  Double[] getYValus();

  @Override
  Double valueAt(Double x) throws FunctionException;

  @Override
  Double xValueAt(Double y) throws FunctionException;
}
