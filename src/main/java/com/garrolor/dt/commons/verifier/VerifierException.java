/*
 * Unchecked default failure type that OldVerify's shortcuts hand to ExceptionFactory; as a
 * RuntimeException it needs no throws clause, and each constructor just forwards to its
 * superclass.
 */
package com.garrolor.dt.commons.verifier;

public class VerifierException extends RuntimeException {
  /** serialVersionUID. */
  private static final long serialVersionUID = 1L;

  public VerifierException() {
    super();
  }

  public VerifierException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public VerifierException(final String message) {
    super(message);
  }

  public VerifierException(final Throwable cause) {
    super(cause);
  }

}
