/*
 * Checked exception that only wraps a cause; its message is the cause's toString, as the Throwable
 * constructor sets it.
 */
package com.garrolor.dt.quality.luminanceCorrection;

/**
 * Thrown when a luminance correction cannot be computed because a function it relies on, such as
 * the display response function, fails.
 */
public class ComputationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComputationException(final Throwable cause) {
		super(cause);
	}

}
