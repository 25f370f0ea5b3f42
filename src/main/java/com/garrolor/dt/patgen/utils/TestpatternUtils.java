/*
 * Static helpers that pick an AWT graphics configuration by screen index, count the local screens,
 * and turn percentage positions into pixel coordinates inside a rectangle.
 */
package com.garrolor.dt.patgen.utils;

import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.ScreenIndex;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public final class TestpatternUtils {
	
	private TestpatternUtils() {
	}
	
	public static GraphicsConfiguration getGraphicsConfiguration(
			ScreenIndex screenIndex) {
		try {
			// The screen index is used directly as an array position, so an index past the last
			// screen, or a negative one, raises the out-of-bounds exception caught below.
			return GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getScreenDevices()[screenIndex.getValue().intValue()]
					.getDefaultConfiguration();
		} catch (IndexOutOfBoundsException cause) {
			throw new NoMatchingDisplayFoundException();
		}
	}
	
	public static int getRectX(final Rectangle rectangle,
			final double horizontalPositionInPercent) {
		// shifts the rectangle's x back into the range of its width
		while (rectangle.x >= rectangle.width) {
			// Reduces x modulo the width and writes it back into the caller's rectangle, so that
			// rectangle is changed; for example x=3840 with width=1920 ends at x=0.
			rectangle.x = rectangle.x - rectangle.width;
		}
		// Adds the rounded share of the width: 25 percent of 1920 is 480, so with x reduced to 0
		// the result is 480.
		return (int) (rectangle.x + Math.round(horizontalPositionInPercent
				/ (double) 100 * rectangle.width));
	}
	
	public static int getRectY(final Rectangle rectangle,
			final double verticalPositionInPercent) {
		// shifts the rectangle's y back into the range of its height
		while (rectangle.y >= rectangle.height) {
			// Same in-place reduction as getRectX, but for y against the height.
			rectangle.y = rectangle.y - rectangle.height;
		}
		return (int) (rectangle.y + Math.round(verticalPositionInPercent
				/ (double) 100 * rectangle.height));
	}
	
	public static int getScreenCount() {
		// Counts every screen device the local environment reports, so valid indices for
		// getGraphicsConfiguration run from 0 to this value minus one.
		return GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices().length;
	}
	
}
