package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Font;
import java.awt.Rectangle;

/**
 * Base for graphics adapters that keeps the output color depth and derives the test pattern area
 * and the percent positions from getWidth() and getHeight().
 */
public abstract class AbstractExtGraphics implements ExtGraphics {
	
	private final ColorDepth outputBitDepth;
	
	protected AbstractExtGraphics(ColorDepth outputColorDepth) {
		// A null depth is rejected here, so getOutputBitDepth never returns null.
		Verify.notNull("colorDepth", outputColorDepth);
		this.outputBitDepth = outputColorDepth;
	}
	
	/**
	 * Draws a filled rectangle at the given coordinates with the desired
	 * dimension (width and height) and the specified color.
	 * <p>
	 * The x, y, width and height arguments must be supplied in correct internal
	 * coordinates.
	 * </p>
	 * @param rect rectangle coordinates and dimension
	 * @param colorValue color of the to-be-drawn rectangle
	 */
	private void drawFilledRect(Rectangle rect, ColorValue colorValue) {
		drawFilledRect(rect.x, rect.y, rect.width, rect.height, colorValue);
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.ExtGraphics#fillTestpatternArea(com.garrolor.dt.commons
	 * .quality.data.color.ColorValue)
	 */
	@Override
	public final void fillTestpatternArea(ColorValue color) {
		drawFilledRect(getTestPatternAreaRectangle(), color);
	}
	
	/**
	 * Returns the currently set color depth.
	 * @return color depth
	 */
	protected final ColorDepth getOutputBitDepth() {
		return this.outputBitDepth;
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.ExtGraphics#getTestPatternAreaRectangle()
	 */
	@Override
	public final Rectangle getTestPatternAreaRectangle() {
		// The area always starts at 0,0 and covers the full surface. A new instance is returned on
		// each call, so callers may modify it.
		return new Rectangle(getWidth(), getHeight());
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.ExtGraphics#getTextRectangle
	 * (java.awt.Font, java.lang.String)
	 */
	@Override
	public abstract Rectangle getTextRectangle(Font font, String text);
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.ExtGraphics#getX(double)
	 */
	@Override
	public final int getX(double percent) {
		// Percent is of the full width. For example 50 of 1920 gives 960, and 33.3 of 1000 gives
		// 333.
		return (int) Math.round(percent / 100.0d * getWidth());
	}
	
	/*
	 * @see
	 * com.garrolor.dt.patgen.api.ExtGraphics#getY(double)
	 */
	@Override
	public final int getY(double percent) {
		return (int) Math.round(percent / 100.0d * getHeight());
	}
	
}
