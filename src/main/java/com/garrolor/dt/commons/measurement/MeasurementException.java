/*
 * A checked exception for a failed measurement; callers must catch or declare it, and the message
 * and the cause are optional.
 */
package com.garrolor.dt.commons.measurement;

public class MeasurementException extends Exception {

	private static final long serialVersionUID = 1L;

	public MeasurementException() {
		super();
	}

	public MeasurementException(final String message) {
		super(message);
	}

	public MeasurementException(final Throwable cause) {
		super(cause);
	}

	public MeasurementException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
