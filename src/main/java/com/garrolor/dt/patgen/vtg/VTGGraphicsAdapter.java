/*
 * Draws test patterns through the VTGFunctions singleton, which works with indexed colors rather
 * than RGB. Each drawing call first turns its ColorValue into a palette index through one shared
 * ColorMapCreator, sets that index as the drawing or text color, and then issues the primitive.
 * Thick lines and ovals are drawn as several one-pixel copies offset alternately to either side.
 * Because the singleton keeps the current color and text position between calls, each call sets
 * these right before drawing.
 */
package com.garrolor.dt.patgen.vtg;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.vtg.VTGFunctions;
import com.garrolor.dt.patgen.api.AbstractExtGraphics;

import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

public class VTGGraphicsAdapter extends AbstractExtGraphics {

	/**
	 * Created lazily and kept for the adapter's lifetime, so every call maps the same color to the
	 * same index.
	 */
	private ColorMapCreator colorMapCreator;
	private final int height;
	private final int width;

	public VTGGraphicsAdapter(final ColorDepth outputBitDepth,
			final int width, final int height) {
		super(outputBitDepth);
		this.height = height;
		this.width = width;
	}

	@Override
	public final void drawFilledArc(final int x, final int y,
			final int widthAdjusted, final int heightAdjusted,
			final int startAngle, final int arcAngle, final ColorValue color) {
		LogHelper.error(this, "drawFilledArc Not implemented yet");
	}

	@Override
	public final void drawFilledOval(int x, final int y,
			final int widthAdjusted, final int heightAdjusted,
			final ColorValue color) {
		// Draws a one-pixel outline in the requested color first, so the region fill started at
		// the center has a closed border in that color.
		this.drawOval(x, y, widthAdjusted, heightAdjusted, color, 1);
		// The seed point is the center of the bounding box, for example (150, 100) for x=100,
		// y=50, width 100, height 100.
		VTGFunctions.getInstance().fillRegion(x + widthAdjusted / 2,
				y + heightAdjusted / 2);
	}

	@Override
	public final void drawFilledRect(final int x, final int y,
			final int widthAdjusted, final int heightAdjusted,
			final ColorValue color) {
		// Setting VTG Foreground Color...
		this.vtgSetForegroundColor(color);
		// Drawing Rectangle...
		VTGFunctions.getInstance().drawBox(x, y, x + widthAdjusted - 0,
				y + heightAdjusted - 0);
	}

	@Override
	public final void drawImage(final Image pic, final int x, final int y) {
		LogHelper.error(this, "Image drawing is not supported for VTG.");
	}

	@Override
	public final void drawLine(final int x1, final int y1, final int x2,
			final int y2, final ColorValue color, final int lineWidth) {
		// The color is set once; every offset copy below is drawn with it.
		this.vtgSetForegroundColor(color);
		if (lineWidth > 1) {
			// thick lines are drawn as parallel lines alternating on both sides
			boolean isHorizontal = (Math.abs(x2 - x1) < Math.abs(y2 - y1));
			int dist = 0;
			// Copies are offset 0, -1, +1, -2, +2 and so on; with lineWidth 4 the offsets are 0,
			// -1, +1 and -2. Lines spanning more rows than columns are shifted along x, the others
			// along y.
			for (int i = 0; i < lineWidth; ++i) {
				if (i % 2 == 0) {
					if (isHorizontal) {
						VTGFunctions.getInstance().drawLine(x1 + dist, y1,
								x2 + dist, y2);
					} else {
						VTGFunctions.getInstance().drawLine(x1, y1 + dist, x2,
								y2 + dist);
					}
					dist++;
				} else {
					if (isHorizontal) {
						VTGFunctions.getInstance().drawLine(x1 - dist, y1,
								x2 - dist, y2);
					} else {
						VTGFunctions.getInstance().drawLine(x1, y1 - dist, x2,
								y2 - dist);
					}
				}
			}
		} else {
			VTGFunctions.getInstance().drawLine(x1, y1, x2, y2);
		}
	}

	@Override
	public final void drawOval(final int x, final int y, int widthAdjusted,
			int heightAdjusted, final ColorValue color, final int lineWidth) {
		this.vtgSetForegroundColor(color);
		// Width and height are halved into radii, and the center is the middle of the bounding
		// box.
		widthAdjusted = widthAdjusted / 2;
		heightAdjusted = heightAdjusted / 2;
		int dist = 0;
		// Radii alternate like drawLine's offsets: with width 100 and lineWidth 3 the ellipses
		// have radii 50, 49 and 51; lineWidth 0 draws nothing.
		for (int i = 0; i < lineWidth; ++i) {
			if (i % 2 == 0) {
				VTGFunctions.getInstance().drawEllipse(x + widthAdjusted,
						y + heightAdjusted, widthAdjusted + dist,
						heightAdjusted + dist);
				dist++;
			} else {
				VTGFunctions.getInstance().drawEllipse(x + widthAdjusted,
						y + heightAdjusted, widthAdjusted - dist,
						heightAdjusted - dist);
			}
		}
	}

	@Override
	public final void drawRectangle(final int x, final int y,
			final int widthAdjusted, final int heightAdjusted,
			final ColorValue color, final int lineWidth) {
		// top line
		this.drawLine(x, y, x + widthAdjusted, y, color, lineWidth);
		// right line
		this.drawLine(x + widthAdjusted, y, x + widthAdjusted, y
				+ heightAdjusted, color, lineWidth);
		// bottom line
		this.drawLine(x + widthAdjusted, y + heightAdjusted, x, y
				+ heightAdjusted, color, lineWidth);
		// left line
		this.drawLine(x, y + heightAdjusted, x, y, color, lineWidth);
	}

	@Override
	public final void drawText(final int x, final int y,
			final ColorValue textColor, final String text, final Font font) {
		// The text position is set before the foreground color, and the font argument is not
		// passed on.
		VTGFunctions.getInstance().setTextPosition(x, y);
		this.vtgSetForegroundColor(textColor);
		VTGFunctions.getInstance().writeText(text);
	}

	@Override
	public final void drawTextWithBackground(final int x, final int y,
			final ColorValue textColor, final ColorValue backgroundColor,
			final String text, final Font font) {
		// The background index is set first; drawText then sets position and foreground and writes
		// the text.
		VTGFunctions.getInstance().setTextBackgroundColor(
				this.getColorMapCreator().getColorIndex(
						backgroundColor.getColor(this.getOutputBitDepth())));
		this.drawText(x, y, textColor, text, font);
	}

	public final ColorMapCreator getColorMapCreator() {
		if (this.colorMapCreator == null) {
			this.colorMapCreator = new ColorMapCreator();
		}
		return this.colorMapCreator;
	}

	@Override
	public final Font deriveFont(int style, float size) {
		return new Font("Serif", Font.PLAIN, 14);
	}

	@Override
	public final int getHeight() {
		return this.height;
	}

	@Override
	public final Rectangle getTextRectangle(Font font, final String text) {
		LogHelper.error(this, "getTextRectangle Not implemented yet");
		return new Rectangle();
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	private void vtgSetForegroundColor(final ColorValue colorValue) {
		// A new color may extend the palette, and a colour beyond the 256th raises
		// VtgTestPatternException from getColorIndex.
		VTGFunctions.getInstance().setDrawingColor(
				this.getColorMapCreator().getColorIndex(
						colorValue.getColor(this.getOutputBitDepth())));
	}
}
