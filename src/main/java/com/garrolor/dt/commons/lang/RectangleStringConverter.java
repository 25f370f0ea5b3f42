package com.garrolor.dt.commons.lang;

import java.awt.Rectangle;

/**
 * Convert between Rectangle for screen information and string
 */
public final class RectangleStringConverter {

	/**
	 * Delimiter when representing screenBounds as a string
	 */
	private static final String SEPARATOR = ",";

	/**
	 * Instantiation prohibited (utility class)
	 */
	private RectangleStringConverter() {
		// nop
	}

	/**
	 * Convert string format screenBounds and return it as Rectangle.
	 * The format of screenBoundsString is like {@link Rectangle} at {@code x, y, width, height} as integers.
	 * If the string is null or does not consist of four parts, null is returned.
	 *
	 * @param screenBoundsString The {@code x, y, width, height} representation of screenBounds expressed as a string.
	 * @return Screen bounds expressed as Rectangle
	 */
	public static Rectangle getAsRectangle(final String screenBoundsString) {
		if (screenBoundsString != null) {
			// split drops trailing empty parts, so "1,2,3," yields 3 parts and returns null.
			// Spaces are not trimmed, so "1, 2,3,4" throws NumberFormatException.
			final String[] splittedScreenBoundsString = screenBoundsString.split(RectangleStringConverter.SEPARATOR);
			if (splittedScreenBoundsString.length == 4) {
				final Rectangle screenBounds = new Rectangle();
				screenBounds.x = Integer.parseInt(splittedScreenBoundsString[0]);
				screenBounds.y = Integer.parseInt(splittedScreenBoundsString[1]);
				screenBounds.width = Integer.parseInt(splittedScreenBoundsString[2]);
				screenBounds.height = Integer.parseInt(splittedScreenBoundsString[3]);
				return screenBounds;
			} else {
				// With assertions enabled this throws AssertionError instead of returning null.
				assert false : "illegal screenBoundsString: " + screenBoundsString;
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Convert Rectangle rectangle to string format and return.
	 *
	 * @param screenBounds The rectangle that represents the screen bounds of {@code x, y, width, height}
	 * @return Screen bounds expressed as a string
	 */
	public static String getAsString(final Rectangle screenBounds) {
		if(screenBounds!=null){
			// The output has no spaces, for example "10,20,300,200", so getAsRectangle reads it
			// back.
			return screenBounds.x + RectangleStringConverter.SEPARATOR + screenBounds.y + RectangleStringConverter.SEPARATOR
					+ screenBounds.width + RectangleStringConverter.SEPARATOR + screenBounds.height;
		}else{
			return null;
		}
	}
}
