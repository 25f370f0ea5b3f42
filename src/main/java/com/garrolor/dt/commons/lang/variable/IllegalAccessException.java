package com.garrolor.dt.commons.lang.variable;

/**
 * Error: Try to access(read/write) a value of a {@link Variable} that is not
 * readable/writable.
 */
public class IllegalAccessException extends RuntimeException {
	// static
	private static final long serialVersionUID = 1L;

	// instance

	/**
	 * public Constructor
	 * 
	 * @param message
	 *            exception message
	 */
	public IllegalAccessException(String message) {
		// Unchecked, and inside this package it shadows the checked
		// java.lang.IllegalAccessException.
		super(message);
	}
}
