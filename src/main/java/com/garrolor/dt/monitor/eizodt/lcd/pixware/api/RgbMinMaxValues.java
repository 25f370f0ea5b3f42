/*
 * Holds a minimum and a maximum for each of the three color channels as unsigned 8-bit values. It
 * also gives the overall extremes across all channels.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

/**
 * Immutable holder object for min/max values for all red/green/blue channels.
 */
public class RgbMinMaxValues {

	private final int maxBlue;
	private final int maxGreen;
	private final int maxRed;
	private final int minBlue;
	private final int minGreen;
	private final int minRed;

	public RgbMinMaxValues(
			final byte minRed, final byte maxRed, 
			final byte minGreen, final byte maxGreen, 
			final byte minBlue, final byte maxBlue) {
		// The mask turns signed bytes into 0 to 255, so byte -1 (0xFF) becomes 255.
		this.minRed = minRed & 0xff;
		this.maxRed = maxRed & 0xff;
		this.minGreen = minGreen & 0xff;
		this.maxGreen = maxGreen & 0xff;
		this.minBlue = minBlue & 0xff;
		this.maxBlue = maxBlue & 0xff;
	}

	public final int getMaxBlue() {
		return this.maxBlue;
	}

	public final int getMaxGreen() {
		return this.maxGreen;
	}

	public final int getMaxRed() {
		return this.maxRed;
	}

	public final int getMinBlue() {
		return this.minBlue;
	}

	public final int getMinGreen() {
		return this.minGreen;
	}

	public final int getMinRed() {
		return this.minRed;
	}

	/**
	 * Largest maximum of any channel, for example red 200, green 235 and blue 220 give 235.
	 */
	public final Integer getOverallMaxValue() {
		final int maxRG = Math.max(getMaxRed(), getMaxGreen());
		return Math.max(maxRG, getMaxBlue());
	}

	/**
	 * Smallest minimum of any channel. It is computed the same way as the overall maximum.
	 */
	public final Integer getOverallMinValue() {
		final int minRG = Math.min(getMinRed(), getMinGreen());
		return Math.min(minRG, getMinBlue());
	}

	@Override
	public final String toString() {
		return String
				.format(
						"Min/Max values: red=%s/%s green=%s/%s blue=%s/%s",
						minRed, maxRed,
						minGreen, maxGreen,
						minBlue, maxBlue
						);
	}
}
