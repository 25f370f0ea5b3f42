/*
 * An unchecked wrapper that lets a checked cause pass through methods that declare no exceptions;
 * the message and the cause are each optional.
 */
package com.garrolor.dt.commons.exceptions;

public class WrappedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrappedRuntimeException() {
		super();
	}

	public WrappedRuntimeException(final String message) {
		super(message);
	}

	public WrappedRuntimeException(final Throwable cause) {
		super(cause);
	}

	public WrappedRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
