/*
 * Builds a pattern of one background byte with a centred foreground rectangle about ten percent of
 * each dimension, sized to the panel's aspect ratio. The constructor reduces the native resolution
 * by its greatest common divisor and scales it up to the largest multiple whose pixel count fits
 * in 512 bytes. doGetBaseData then fills a height * width array row by row.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;

import java.awt.Rectangle;

public abstract class AbstractHiresTpSquare extends AbstractHiresTestpattern {

	private final byte foreGround;
	private final byte backGround;

	public AbstractHiresTpSquare(final byte backGround, final byte foreGround, final int flashStructureVersion,
			final int address, final Rectangle nativeResolution) {
		super(getBiggestPossibleRectangle(nativeResolution, 512).height,
				getBiggestPossibleRectangle(nativeResolution, 512).width, flashStructureVersion, address);
		this.backGround = backGround;
		this.foreGround = foreGround;

    }

	/**
	 * Tries factors 5 down to 1 on the reduced ratio and keeps the first that fits. 1280x1024
	 * reduces to 5x4, and factor 5 gives 25x20 = 500, which is accepted. 1920x1080 reduces to
	 * 16x9, and only factor 1 (144) fits. If even the bare ratio exceeds maxSize, the method
	 * throws IllegalArgumentException.
	 */
	private static Rectangle getBiggestPossibleRectangle(final Rectangle nativePanelResolution, final int maxSize) {
		final Rectangle rectangle = new Rectangle();

		for (int factor = 5; factor > 0; factor--) {
			rectangle.height = factor * nativePanelResolution.height / DTMath.greatestCommonDivisor(
					nativePanelResolution.height, nativePanelResolution.width);
			rectangle.width = factor * nativePanelResolution.width / DTMath.greatestCommonDivisor(
					nativePanelResolution.height, nativePanelResolution.width);
			if (rectangle.height * rectangle.width <= maxSize) {
				LogHelper.debug(AbstractHiresTpSquare.class, "Rectangle %s, size:%s, factor:%s", rectangle.toString(),
						rectangle.height * rectangle.width, factor);
				break;
			}
		}
		if (rectangle.height * rectangle.width > maxSize) {
			throw new IllegalArgumentException(
					"Could not find valid aspect ratio for test pattern to fit into the EEPROM!");
		}
		return rectangle;
	}

	public final byte getForeGround() {
		return foreGround;
	}

	public final byte getBackGround() {
		return backGround;
	}

	@Override
	public final byte[] doGetBaseData() {

		final byte[] data = new byte[getBaseHeight() * getBaseWidth()];

		final double tenPercentHeight = getBaseHeight() * 0.1;
		final double tenPercentWidth = getBaseWidth() * 0.1;

		// For a 25x20 base these bounds give rows 8 to 11 and columns 10 to 14, both inclusive by
		// the test below.
		final int upperBorder = (int) (getBaseHeight() / 2.0 - tenPercentHeight / 2.0 - 0.5);
		final int lowerBorder = (int) (getBaseHeight() / 2.0 + tenPercentHeight / 2.0 + 0.5);
		final int leftBorder = (int) (getBaseWidth() / 2.0 - tenPercentWidth / 2.0 - 0.5);
		final int rightBorder = (int) (getBaseWidth() / 2.0 + tenPercentWidth / 2.0 + 0.5);

		int index = 0;
		for (int y = 0; y < getBaseHeight(); y++) {
			for (int x = 0; x < getBaseWidth(); x++) {

				// square
				final byte val;
				if (upperBorder <= y && lowerBorder >= y && leftBorder <= x && rightBorder >= x) {
					val = getForeGround();
				} else {
					val = getBackGround();
				}

				data[(index++)] = val;
			}
		}

		return data;
	}
}
