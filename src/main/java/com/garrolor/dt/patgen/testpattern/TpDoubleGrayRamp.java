/*
 * Fills the area black, then draws two identical gray ramps stacked one above the other. Each ramp
 * runs line by line from 0 % on its first line to 100 % on its last.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TpDoubleGrayRamp extends AbstractTestpattern {

	public TpDoubleGrayRamp() {
		super(TestpatternIdent.DOUBLEGRAYRAMP);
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
		int w = graphics.getWidth();
		int h = graphics.getHeight();

		int nStartLine = 0;

		// With an odd height the last row belongs to neither band and stays black; h = 1081 gives
		// two bands of 540 lines covering rows 0 to 1079.
		int nHoeheGrauzeile = h / 2;

		// 2 graue Werte
		for (int i = 0; i < 2; i++) {
			// Zeilenweise
			for (int nLine = 0; nLine < nHoeheGrauzeile; nLine++) {
				final double percent = (nLine * 100.0) / (nHoeheGrauzeile - 1);
				graphics.drawLine(0, nStartLine + nLine, w - 1, nStartLine + nLine,
						ColorValueMonochrome.createFromPercental(percent), 1);
			}
			// The second band starts directly below the first.
			nStartLine += nHoeheGrauzeile;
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
