/*
 * A checked exception for input data whose format is not the expected one; callers must catch or
 * declare it.
 */
package com.garrolor.dt.commons.io;

public class InvalidDataFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDataFormatException() {
		super();
	}

	public InvalidDataFormatException(final String message) {
		super(message);
	}

	public InvalidDataFormatException(final Throwable cause) {
		super(cause);
	}

	public InvalidDataFormatException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
