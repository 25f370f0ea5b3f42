/*
 * Unchecked, so the VTG drawing functions can throw it without declaring it; it carries only a
 * message, no cause.
 */
package com.garrolor.dt.commons.vtg;

/**
 * Thrown when a test pattern can not be drawn on the VTG card, e.g. when the card is not available,
 * a card function fails or the pattern needs more colors than the card's palette holds.
 */
public class VtgTestPatternException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public VtgTestPatternException(final String message) {
		super(message);
	}
}
