/*
 * Checked exception for measurement data that cannot be used. Its four constructors only pass a
 * message, a cause or both on to Exception.
 */
package com.garrolor.dt.quality.luminanceCorrection;

public class InvalidMeasurementDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidMeasurementDataException() {
		super();
	}

	public InvalidMeasurementDataException(final String message) {
		super(message);
	}

	public InvalidMeasurementDataException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InvalidMeasurementDataException(final Throwable cause) {
		super(cause);
	}

}
