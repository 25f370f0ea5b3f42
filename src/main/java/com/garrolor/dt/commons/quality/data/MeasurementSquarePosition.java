package com.garrolor.dt.commons.quality.data;

/**
 * This enumeration contains all possible position parameters for the calibration
 * and validation grid.
 *
 */
public enum MeasurementSquarePosition {
	/** Bottom left position. */
	BOTTOM_LEFT("Bottom Left"),
	/** Bottom right position. */
	BOTTOM_RIGHT("Bottom Right"),
	/** Center position. */
	CENTER("Center"),
	/** Top left position. */
	TOP_LEFT("Top Left"),
	/** Top right position. */
	TOP_RIGHT("Top Right");

	/**
	 * Display text for the user; the constant names themselves are never shown.
	 */
	private final String text;

	private MeasurementSquarePosition(final String text) {
		this.text = text;
	}

	/**
	 * Returns the text to present to the user.
	 *
	 * @return the text to present to the user.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Returns the text for tooltips containing the position information.
	 * 
	 * @return The text for tooltips containing the position information.
	 */
	public String getTooltipText() {
		// Prefixes the display text, so CENTER gives "Position: Center".
		return "Position: " + getText();
	}

}
