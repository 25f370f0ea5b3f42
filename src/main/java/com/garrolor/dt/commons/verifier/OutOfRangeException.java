/*
 * VerifierException for values outside their allowed range; each constructor passes its arguments
 * straight on, so callers can catch this case apart from other verifier failures.
 */
package com.garrolor.dt.commons.verifier;

public class OutOfRangeException extends VerifierException {

	private static final long serialVersionUID = 1L;

	public OutOfRangeException() {
		super();
	}

	public OutOfRangeException(final String message) {
		super(message);
	}

	public OutOfRangeException(final Throwable cause) {
		super(cause);
	}

	public OutOfRangeException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
