/*
 * Draws red, green and blue vertical bars on black, each labeled with its color name centered on
 * the bar's top edge. One Rectangle and one Point are reused and moved bar by bar, so the order of
 * the three blocks sets their left-to-right placement. Color correction is applied only when a
 * system property derived from the class name is "1".
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueRGB;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

public class TpColorConnection extends AbstractTestpattern {

	public TpColorConnection() {
		super(TestpatternIdent.COLORCONNECTION);
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		Rectangle appRect = new Rectangle();
		Point ptCenter = new Point();
		Font font = graphics.deriveFont(Font.BOLD, 13.0f);

		graphics.fillTestpatternArea(ColorValue.BLACK);
		Rectangle rectClient = graphics.getTestPatternAreaRectangle();

		// Bars are a quarter of the width and gaps a quarter of a bar. For width 1920, bars are
		// 480 and gaps 120, so the bars start at 120, 720 and 1320, and the last ends at 1800.
		int nBreiteFarbe = rectClient.width / 4;
		int nBreiteLuecke = nBreiteFarbe / 4;

		// A tenth of the height stays free above and below the bars; height 1080 gives y 108 and
		// bar height 864.
		appRect.y = rectClient.height / 10;
		appRect.height = rectClient.height - 2 * appRect.y;

		appRect.width = nBreiteFarbe;
		ptCenter.y = appRect.y;

		// rot
		appRect.x = nBreiteLuecke;
		// Bar left plus half the bar width minus half the text width centers the label
		// horizontally; its y is the bar's top edge.
		ptCenter.x = appRect.x + (appRect.width / 2 - graphics.getTextRectangle(font, "red").width / 2);

		graphics.drawFilledRect(appRect.x, appRect.y, appRect.width, appRect.height, new ColorValueRGB(255, 0, 0));
		graphics.drawTextWithBackground(ptCenter.x, ptCenter.y, ColorValue.BLACK, new ColorValueRGB(255, 0, 0), "red",
				font);

		// gruen
		appRect.x += appRect.width + nBreiteLuecke;
		ptCenter.x = appRect.x + (appRect.width / 2 - graphics.getTextRectangle(font, "green").width / 2);

		graphics.drawFilledRect(appRect.x, appRect.y, appRect.width, appRect.height, new ColorValueRGB(0, 255, 0));
		graphics.drawTextWithBackground(ptCenter.x, ptCenter.y, ColorValue.BLACK, new ColorValueRGB(0, 255, 0),
				"green", font);

		// blau
		appRect.x += appRect.width + nBreiteLuecke;
		ptCenter.x = appRect.x + (appRect.width / 2 - graphics.getTextRectangle(font, "blue").width / 2);

		graphics.drawFilledRect(appRect.x, appRect.y, appRect.width, appRect.height, new ColorValueRGB(0, 0, 255));
		graphics.drawTextWithBackground(ptCenter.x, ptCenter.y, ColorValue.BLACK, new ColorValueRGB(0, 0, 255), "blue",
				font);
	}

	/**
	 * Apply color correction only if System property is set to 1
	 */
	@Override
	public final boolean useColorCorrection() {
		// The key is the runtime class name plus ".colorCorrection". A missing property defaults
		// to "0", so correction stays off unless the value is exactly "1".
		return System.getProperty(this.getClass().getName() + ".colorCorrection", "0").equals("1");
	}
}
