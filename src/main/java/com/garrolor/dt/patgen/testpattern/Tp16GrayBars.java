package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

/**
 * Erzeugt 16 Graustufen und rechteckige Bereiche fuer die unterschiedlichen Messungen
 */

public class Tp16GrayBars extends AbstractFlashableTestpattern {

	/**
	 * Konstruktor.
	 */
	public Tp16GrayBars() {
		super(TestpatternIdent.GRAYBARS);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.patgen.api.AbstractFlashableTestpattern#doDraw(com.garrolor.dt.patgen.api.ExtGraphics)
	 */
	@Override
	public final void doDraw(ExtGraphics g) {
		Rectangle rectGray = new Rectangle();
		Rectangle rect = new Rectangle();

		final int nNumGrayValues = 16;
		final double fLRectGray = 1.0;
		final Rectangle rectClient = g.getTestPatternAreaRectangle();
		final int bitsPerColor = 10;

		// fill the background with black
		g.fillTestpatternArea(ColorValue.BLACK);

		// calculate size of gray rectangles
		int nRectLength = (int)(fLRectGray * rectClient.height);

		// With the factor at 1.0 the bar fills the full height and this offset is 0.
		rectGray.y = (int)((rectClient.height - nRectLength) * 0.5);
		rectGray.height = nRectLength;
		// Width is truncated while positions use the exact spacing. For 1000 px the spacing is
		// 62.5 and the width 62, so bar 1 ends at 123 and bar 2 starts at 125, leaving 1 px of
		// black.
		rectGray.width = rectClient.width / nNumGrayValues;

		double dRectLength = rectClient.width / (double)nNumGrayValues;

		// draw the gray graduation
		for (int nNr = 0; nNr < nNumGrayValues; nNr++) {
			// set values for graydrawing
			rectGray.x = (int)(nNr * dRectLength);

			// Spreads 0..1023 evenly over 16 steps, e.g. bar 1 = 1023/15 = 68 and bar 15 = 1023.
			int nGrayValue = (nNr * ((1 << bitsPerColor) - 1)) / (nNumGrayValues - 1);

			// draw one gray region
			g.drawFilledRect(rectGray.x, rectGray.y, rectGray.width, rectGray.height, ColorValueMonochrome.createFrom10Bit(nGrayValue));
		}

		// bereiche merken, die fuer contrast ausgewertet werden sollen
		rect.x = rectClient.x;
		rect.y = rectGray.y;
		// Contrast regions cover the three darkest and the three brightest bars.
		rect.width = (int)(3.0 * dRectLength);
		rect.height = rectGray.height;
		addFlashRect(rect, TPAreas.SHOW_CONTRAST);

		// Placed so the region ends at the right edge of the area.
		rect.x = rectClient.width - (int)(3.0 * dRectLength);
		addFlashRect(rect, TPAreas.SHOW_CONTRAST);

		// bereiche merken, die fuer graduation ausgewertet werden sollen
		rect.x = rectClient.x;
		rect.y = rectGray.y;
		rect.width = rectClient.width;
		rect.height = rectGray.height;
		// The graduation region spans all 16 bars.
		addFlashRect(rect, TPAreas.SHOW_GRADUATION);
	}

}
