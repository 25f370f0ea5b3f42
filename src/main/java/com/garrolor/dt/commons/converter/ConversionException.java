/*
 * An unchecked conversion failure, so converter methods can throw it without declaring it.
 */
package com.garrolor.dt.commons.converter;

public class ConversionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ConversionException(final String message) {
		super(message);
	}

	public ConversionException(final Throwable cause) {
		super(cause);
	}

	public ConversionException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The value that the converter could not convert, and why.
	 */
	public ConversionException(final Object value, final Object converter, final Throwable cause) {
		// Both objects appear through toString: converter C and value 12a give C could not convert
		// '12a'; a null value prints as null.
		super(String.format("%s could not convert '%s'", converter, value), cause);
	}
}
