/*
 * Checked exception that the package's functions raise for invalid data or for values they cannot
 * compute.
 */
package com.garrolor.dt.commons.math.function;

public class FunctionException extends Exception {
  private static final long serialVersionUID = 1L;

  public FunctionException(final String message, final Throwable e) {
    super(message, e);
  }

  public FunctionException(final Throwable e) {
    super(e);
  }

  public FunctionException(final String message) {
    super(message);
  }
}
