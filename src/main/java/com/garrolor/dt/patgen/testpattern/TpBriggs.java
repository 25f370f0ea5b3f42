/*
 * Draws a bitmap loaded from a resource file, centered on a black test pattern area, optionally
 * stamps a watermark on it, and turns color correction off. The image is looked up through
 * loadImage with Briggs.class as the anchor, not this class. A load or format failure is caught
 * and reported through LogHelper.assertFalse.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

/**
 * Briggs Testpattern.
 *
 */
public class TpBriggs extends AbstractTestpattern {
	private static final String FILE_NAME = "briggs.png";
	/**
	 * Whether draw adds the "BR" watermark after the image.
	 */
	private final boolean isWatermark;

	public TpBriggs(boolean watermark, TestpatternIdent ident) {
		super(ident);
		this.isWatermark = watermark;
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		try {
			Image pic = loadImage(Briggs.class, FILE_NAME);

			Point start = new Point();

			int x = pic.getWidth(null);
			int y = pic.getHeight(null);

			// Centering offset: a 1920-wide area and an 800-wide image give start.x = (1920 - 800)
			// / 2 = 560. An image larger than the area gives a negative offset, so it overhangs
			// both edges.
			start.x = (graphics.getWidth() - x) / 2;
			start.y = (graphics.getHeight() - y) / 2;

			// The black fill runs only after the image has loaded, so a load failure leaves the
			// area untouched.
			graphics.fillTestpatternArea(ColorValue.BLACK);
			graphics.drawImage(pic, start.x, start.y);

			if (isWatermark) {
				drawWatermark(graphics, "BR");
			}
		} catch (IOException e) {
			LogHelper.assertFalse(this, e, "Could not load image.");
		} catch (InvalidDataFormatException e) {
			LogHelper.assertFalse(this, e, "Could not load image.");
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
