package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

/**
 * Verilum QC Testpattern
 */
public class TpVerilum extends AbstractTestpattern {

	/**
	 * These four fields are set in draw and read by the two helper methods, so the helpers are
	 * valid only after draw has computed them.
	 */
	private int nLeftSmall;

	private int nTopSmall;

	private int nLengthSmall;

	private double dWidthSmall;

	public TpVerilum() {
		super(TestpatternIdent.VERILUM);
	}

	/**
	 * draw the test pattern
	 *
	 * @param graphics
	 *            the graphics
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		final double fLSmall = 0.33;

		// Draw first all the gray area
		graphics.fillTestpatternArea(ColorValueMonochrome.createFrom8Bit(0x80L));

		// Calculate all the measures
		final double fRatio = (double) graphics.getWidth() / graphics.getHeight();
		// Aims at about 500 cells in total, split by aspect ratio. For 1920x1080, the ratio is
		// 1.778, and sqrt(889.4) truncates to 29.
		int nHRects = (int) Math.sqrt(500.0 * fRatio + 0.5);
		// Columns are drawn in pairs, so the count is made even: 29 becomes 28.
		if (nHRects % 2 != 0) {
			nHRects--;
		}
		// For 1920x1080, sqrt(281.25) + 0.5 gives 17 rows.
		final int nVRects = (int) (Math.sqrt(500.0 / fRatio) + 0.5);
		// Uses the smaller of the column width and row height: min(68, 63) is 63, so nLengthSmall
		// is 20.
		final int nLength = Math.min(graphics.getWidth() / nHRects, graphics.getHeight() / nVRects);
		nLengthSmall = (int) (nLength * fLSmall);

		final double dWidth = (double) graphics.getWidth() / nHRects;
		final double dHeight = (double) graphics.getHeight() / nVRects;

		dWidthSmall = dWidth * fLSmall;
		final double dHeightSmall = dHeight * fLSmall;
		// For 1920x1080, dWidth is 68.57 and dHeight 63.53, giving nTopSmall 5 and nLeftSmall 22.
		nTopSmall = (int) ((dHeight - 2.0 * dHeightSmall) / 4.0);
		nLeftSmall = (int) ((dWidth - dWidthSmall) / 2.0);

		for (int row = 0; row < nVRects; row++) {
			for (int col = 0; col < nHRects; col += 2) {
				Rectangle rect = new Rectangle();

				rect.x = (int) (col * dWidth);
				rect.y = (int) (row * dHeight);
				// rect.width and rect.height hold the right and bottom edge coordinates of the
				// double cell, not its size. The helpers rely on this to place the right-hand and
				// bottom squares.
				rect.width = (int) ((col + 2) * dWidth);
				rect.height = (int) ((row + 1) * dHeight);
				// The cell level starts at 3 and rises by 1 per column pair, row by row, capped at
				// 255. A 28x17 grid has 238 cells, reaching level 240.
				final int nColor = Math.min(0x03 + ((col + row * nHRects) / 2), 255);
				graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
						ColorValueMonochrome.createFrom8Bit(nColor));

				drawUpperRectangles(graphics, nColor, rect);
				drawBottomRectangles(graphics, nHRects, col, row, rect);
			}
		}
	}

	/**
	 * Do not apply the color correction for this pattern.
	 */
	@Override
	public final boolean useColorCorrection() {
		return false;
	}

	/**
	 * Draw the two rectangles in bottom region of the cell
	 *
	 * @param graphics
	 *            Graphics to draw
	 * @param nHRects
	 *            Parameter to calculate the proportional color
	 * @param column
	 *            Current column to be drawn
	 * @param row
	 *            Current Row to be drawn
	 * @param rect
	 *            Parent rectangle
	 */
	private void drawBottomRectangles(ExtGraphics graphics, int nHRects, int column, int row, Rectangle rect) {
		Rectangle rectSmall2 = new Rectangle();
		rectSmall2.x = rect.x + nLeftSmall;
		rectSmall2.y = rect.height - nTopSmall - nLengthSmall;
		rectSmall2.width = nLengthSmall;
		rectSmall2.height = nLengthSmall;
		// The bottom squares use the cell level minus 3, without the offset of 3, floored at 0.
		final int nColor = Math.min((column + row * nHRects) / 2, 255);
		final ColorValue color = ColorValueMonochrome.createFrom8Bit(nColor);
		graphics.drawFilledRect(rectSmall2.x, rectSmall2.y, rectSmall2.width, rectSmall2.height, color);

		// The right square is placed inward from the cell's right edge by nLeftSmall plus the
		// truncated small width.
		rectSmall2.x = rect.width - nLeftSmall - (int) dWidthSmall;
		graphics.drawFilledRect(rectSmall2.x, rectSmall2.y, rectSmall2.width, rectSmall2.height, color);
	}

	/**
	 * Draw two rectangles in the upper region of the cell
	 *
	 * @param graphics
	 *            Graphics to draw
	 * @param nColor
	 *            Color of the parent cell
	 * @param rect
	 *            Parent Rectangle
	 */
	private void drawUpperRectangles(ExtGraphics graphics, int nColor, Rectangle rect) {
		Rectangle rectSmall1 = new Rectangle();
		rectSmall1.x = rect.x + nLeftSmall;
		rectSmall1.y = rect.y + nTopSmall;
		rectSmall1.width = nLengthSmall;
		rectSmall1.height = nLengthSmall;
		// The upper squares are 3 levels brighter than their cell, capped at 255.
		final int nColorIntern = Math.min(nColor + 0x03, 255);
		final ColorValue color = ColorValueMonochrome.createFrom8Bit(nColorIntern);
		graphics.drawFilledRect(rectSmall1.x, rectSmall1.y, rectSmall1.width, rectSmall1.height, color);

		// The right square is placed inward from the cell's right edge by nLeftSmall plus the
		// truncated small width.
		rectSmall1.x = rect.width - nLeftSmall - (int) dWidthSmall;
		graphics.drawFilledRect(rectSmall1.x, rectSmall1.y, rectSmall1.width, rectSmall1.height, color);
	}

}
