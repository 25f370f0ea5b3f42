/*
 * Checked exception for a value outside its tolerance, which Tolerance.verifyValueIsInTolerance
 * raises through ExceptionFactory; the constructors pass message and cause straight on to
 * Exception.
 */
package com.garrolor.dt.commons.math;

public class OutOfToleranceException extends Exception {

	private static final long serialVersionUID = 1L;

	public OutOfToleranceException() {
		super();
	}

	public OutOfToleranceException(String message) {
		super(message);
	}

	public OutOfToleranceException(String message, Throwable cause) {
		super(message, cause);
	}

	public OutOfToleranceException(Throwable cause) {
		super(cause);
	}

}
