/*
 * Draws nested square outlines inside the largest centered square that fits the area. Each loop
 * pass traces the four edges of one ring inset by col pixels. The outermost ring is at 100 % and
 * the rings darken toward 0 % at the center.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TpGrayRampStar extends AbstractTestpattern {

	public TpGrayRampStar() {
		super(TestpatternIdent.GRAYRAMP_STAR);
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
		// The smaller dimension sets the square's side and the offsets center it; 1920x1080 gives
		// side 1080, xOffset 420 and yOffset 0.
		final int side = Math.min(graphics.getWidth(), graphics.getHeight());
		final int xOffset = (graphics.getWidth() - side) / 2;
		final int yOffset = (graphics.getHeight() - side) / 2;

		for (int col = 0; col <= side / 2; col++) {
			final int val = side - col;
			// col 0 gives 100 % and col side/2 gives 0 %; with side 1080, col 270 gives 50 %.
			final double percent = 100.0 - ((col * 200.0) / side);
			// The left, top, right and bottom edges of the ring spanning col..val on both axes.
			graphics.drawLine(col + xOffset, col + yOffset, col + xOffset, val + yOffset,
					ColorValueMonochrome.createFromPercental(percent), 1);
			graphics.drawLine(col + xOffset, col + yOffset, val + xOffset, col + yOffset,
					ColorValueMonochrome.createFromPercental(percent), 1);
			graphics.drawLine(val + xOffset, col + yOffset, val + xOffset, val + yOffset,
					ColorValueMonochrome.createFromPercental(percent), 1);
			graphics.drawLine(val + xOffset, val + yOffset, col + xOffset, val + yOffset,
					ColorValueMonochrome.createFromPercental(percent), 1);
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
