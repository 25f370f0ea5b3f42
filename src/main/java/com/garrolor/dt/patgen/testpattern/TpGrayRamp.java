/*
 * Draws a horizontal gray ramp of one-pixel vertical lines across the full width, from 0 % in the
 * left column to 100 % in the right column.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TpGrayRamp extends AbstractTestpattern {
	public TpGrayRamp() {
		super(TestpatternIdent.GRAYRAMP);
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		graphics.fillTestpatternArea(ColorValue.BLACK);
		final int w = graphics.getWidth();
		final int h = graphics.getHeight();

		for (int x = 0; x < w; x++) {
			// Column x maps onto 0–100 % of the range 0..w-1; for w = 1920, column 960 gives 960 *
			// 100 / 1919 ≈ 50.03 %.
			final double percent = (x * 100.0) / (w - 1);
			graphics.drawLine(x, 0, x, h - 1, ColorValueMonochrome.createFromPercental(percent), 1);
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
