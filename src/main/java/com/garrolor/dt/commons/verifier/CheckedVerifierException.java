/*
 * Checked exception for failed verifications, extended by CheckedOutOfRangeException; callers must
 * catch or declare it, and each constructor forwards its arguments unchanged to Exception.
 */
package com.garrolor.dt.commons.verifier;

public class CheckedVerifierException extends Exception {
  /** serialVersionUID. */
  private static final long serialVersionUID = 1L;

  public CheckedVerifierException() {
    super();
  }

  public CheckedVerifierException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public CheckedVerifierException(final String message) {
    super(message);
  }

  public CheckedVerifierException(final Throwable cause) {
    super(cause);
  }

}
