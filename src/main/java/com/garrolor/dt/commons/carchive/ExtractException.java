/*
 * A checked exception for a failed extraction, so callers must catch or declare it; the message
 * and the cause are each optional.
 */
package com.garrolor.dt.commons.carchive;

public class ExtractException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtractException() {
		super();
	}

	public ExtractException(final String message) {
		super(message);
	}

	public ExtractException(final Throwable cause) {
		super(cause);
	}

	public ExtractException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
