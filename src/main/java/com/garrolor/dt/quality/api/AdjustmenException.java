/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package com.garrolor.dt.quality.api;

public class AdjustmenException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdjustmenException() {
		super();
	}

	public AdjustmenException(String message) {
		super(message);
	}

	public AdjustmenException(String message, Throwable cause) {
		super(message, cause);
	}

	public AdjustmenException(Throwable cause) {
		super(cause);
	}

}
