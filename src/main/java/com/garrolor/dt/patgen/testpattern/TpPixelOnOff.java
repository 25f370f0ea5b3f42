/*
 * Fills the area with alternating one-pixel white and black vertical lines, with color correction
 * turned off.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

public class TpPixelOnOff extends AbstractTestpattern {

	public TpPixelOnOff() {
		super(TestpatternIdent.PIXEL_ON_OFF_HORIZONTAL);
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		Rectangle rectClient = graphics.getTestPatternAreaRectangle();
		// Pixelwise
		int x = rectClient.x;
		int y = rectClient.y;
		// Each line spans from the area's top down to top plus height.
		final int y2 = (y + rectClient.height);
		for (; x <= rectClient.x + rectClient.width; x++) {
			// The color follows absolute x parity, so even screen columns are white; an area
			// starting at x 3 begins with a black line.
			graphics.drawLine(x, y, x, y2, (x % 2 == 0) ? ColorValue.WHITE : ColorValue.BLACK, 1);
		}
	}

	/**
	 * Do not apply the color correction for this pattern.
	 */
	@Override
	public final boolean useColorCorrection() {
		return false;
	}

}
