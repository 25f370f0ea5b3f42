package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Implementiert das Testpattern Astigmatism.
 */
public class TpAstigmatism extends AbstractTestpattern {
	static final int NUM_TEXT_LINES = 1;	// number of text lines fuer output text
	static final int POINTS_PER_GRID_LINE = 3;	// number of points per grid line
	
	private static final int LINE_WIDTH = 1;		// linewidth in pixels
	private Font myFont;
	/**
	 * Scratch rectangle reused in turn for the test area, each dot, the whole surface and the
	 * label box. Its meaning depends on the step.
	 */
	private Rectangle rect;

	/**
	 * Konstruktor.
	 */
	public TpAstigmatism() {
		super(TestpatternIdent.ASTIGMATISM);
		rect = new Rectangle();
	}


	/* (non-Javadoc)
	 * @see com.garrolor.dt.patgen.api.Testpattern#draw(com.garrolor.dt.patgen.api.ExtGraphics)
	 */
	@Override
	public final void draw(ExtGraphics graphics) {
		int nSmallNumPoints = 15;
		int nLargeNumPoints = 20;
		// The counter is incremented before drawing, so the first label reads 01.
		int nGrid = 0;	// Step for grid number

		// Init graphics
		initGraphics(graphics);

		// The shorter side gets 15 points and the longer side 20.
		int nSmallerSide = Math.min(rect.height, rect.width);
		double dGridLengthV;		// grid length in points
		double dGridLengthH;		// grid length in points
		int numPointsPerHorizontalLine;	// number of points per grid line
		int numPointsPerVerticalLine;	// number of points per grid line

		int nVPoints;		// number of points for Grid
		int nHPoints;		// number of points for Grid

		// check, if Side ist high or less wide
		if (nSmallerSide == rect.height) {
			nVPoints = nSmallNumPoints;										// Vertical: 15  points
			// Spacing puts the first point at 0 and the last at height-1, e.g. height 1000 gives
			// 999/14 ≈ 71.36.
			dGridLengthV = (rect.height - 1) / (double)(nVPoints - 1);			// grid length in points

			nHPoints = nLargeNumPoints;										// Horizontal: 20 points
			dGridLengthH = (rect.width - 1) / (double)(nHPoints - 1);				// grid length in points
			
			numPointsPerHorizontalLine = POINTS_PER_GRID_LINE;	// number of points per grid line
			// Horizontal lines fall every 3 point spacings and vertical lines every 4. The
			// portrait branch swaps this.
			numPointsPerVerticalLine = POINTS_PER_GRID_LINE + 1;	// number of points per grid line
		} else {
			nHPoints = nSmallNumPoints;											// Horizontal: 15  points
			dGridLengthH = (rect.width - 1) / (double)(nHPoints - 1);				// grid length in points

			nVPoints = nLargeNumPoints;										// Vertical: 20 points
			dGridLengthV = (rect.height - 1) / (double)(nVPoints - 1);			// grid length in points
			
			numPointsPerHorizontalLine = POINTS_PER_GRID_LINE + 1;	// number of points per grid line
			numPointsPerVerticalLine = POINTS_PER_GRID_LINE;	// number of points per grid line
		}

		// draw the points of the grid
		for (int nVNr = 0; nVNr < nVPoints; nVNr++) {
			for (int nHNr = 0; nHNr < nHPoints; nHNr++) {
				// one point
				rect.x = (int)(nHNr * dGridLengthH);
				rect.y = (int)(nVNr * dGridLengthV);
				rect.width = LINE_WIDTH;
				rect.height = LINE_WIDTH;

				graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);
			}
		}

		// Grid and numbers use the full drawing surface, not the test area.
		rect.height = graphics.getHeight();
		rect.width  = graphics.getWidth();
		rect.x = 0;
		rect.y = 0;
		
		// draw the grid and the numbers
		drawGrid(graphics, numPointsPerHorizontalLine, numPointsPerVerticalLine, dGridLengthH, dGridLengthV);
		drawNumbers(graphics, numPointsPerHorizontalLine, numPointsPerVerticalLine, dGridLengthH, dGridLengthV, myFont, nGrid);
	}

    @Override
    public final boolean useColorCorrection() {
      return false;
    }

	// //
	// // Private Methods
	// //
	/**
	 * Draws the Grid with interspaces
	 *
	 * @param g
	 *        the graphics
	 * @param numPointsPerHorizontalLine
	 *        number of points per horizontal grid line
	 * @param numPointsPerVerticalLine
	 *        number of points per vertical grid line
	 * @param dGridLengthH
	 *        double Horizontal lengthbetween 2 grid points
	 * @param dGridLengthV
	 *        double Vertical length between 2 grid points
	 */
	private void drawGrid(ExtGraphics g, int numPointsPerHorizontalLine,
		int numPointsPerVerticalLine, double dGridLengthH, double dGridLengthV) {
		// Draw horizontal lines
		int startX = rect.x;
		// The first line lies halfway between the third and fourth point, e.g. 2.5 × 71.36 = 178.
		int startY = (int)((numPointsPerHorizontalLine - 0.5) * dGridLengthV);	// actual height
		int stopX = rect.width - 1;
		int stopY = startY;

		while (startY < rect.height) {
			// draw the grid in actual row
			g.drawLine(startX, startY, stopX, stopY, ColorValue.PC25, LINE_WIDTH);	// paint a line
			// Compound assignment truncates back to int each step, e.g. 178 + 215.07 gives 393, so
			// the fractions are lost.
			startY += numPointsPerHorizontalLine * dGridLengthV + 1;			// up by line spacing start
			stopY = startY;															// same y-Value for stop and start
		}


		// Vertical: from left to right

		// reset values
		startX = (int)((numPointsPerVerticalLine - 0.5) * dGridLengthH);  // actual Width
		startY = rect.y;
		stopX = startX;

		stopY = rect.height - 1;

		// draw the grid
		while (startX < rect.width) {
			// paint one row
			g.drawLine(startX, startY, stopX, stopY, ColorValue.PC35, LINE_WIDTH);	// paint a line
			// Same truncating step as the horizontal lines, so columns drift by the dropped
			// fractions.
			startX += numPointsPerVerticalLine * dGridLengthH + 1;			// next grid column
			stopX = startX;															// same x-Value for stop and start
		}
	}

	/**
	 * Schreibt in jedes Rechteck, das vorher als Grid gezeichnet wurde, eine zweistellige Zahl. Zaehlt dabei von 0+nGrid
	 * (nGrid ist dabei quasi als Start-Offset zu verstehen) an in beide Richtungen.
	 *
	 * @param g
	 *        ExtGraphics
	 * @param numPointsPerHorizontalLine
	 *        number of points on horizontal line
	 * @param numPointsPerVerticalLine
	 *        number of points in vertical line
	 * @param dGridLengthH
	 *        Current square width.
	 * @param dGridLengthV
	 *        current square height.
	 * @param font
	 *        The font used for numbering the grid
	 * @param nGrid
	 *        at which number to start counting all parts of grids
	 */
	private void drawNumbers(ExtGraphics g, int numPointsPerHorizontalLine, int numPointsPerVerticalLine,
			double dGridLengthH, double dGridLengthV, Font font, final int nGrid) {
		String text;	// current text to draw
		int nGridInt = nGrid;	// textnumber start
		text = "00";

		// Box is sized for two digits plus 10%. %02d only pads, so a label above 99 is wider than
		// the box.
		rect.width = (int) Math.round((double) g.getTextRectangle(font, "00").width * 1.1);
		rect.height = NUM_TEXT_LINES * g.getTextRectangle(font, "00").height;

		Point posRectUpperLeftCorner = new Point();

		// exit at too small windows
		if ((dGridLengthH > rect.width) && (dGridLengthV > rect.height)) {
			// Centres the label inside the first spacing.
			posRectUpperLeftCorner.y = (int)((dGridLengthV - rect.height) / 2.0);
			
			// zaehle Grid Elemente in Vertikaler Richtung
			while (posRectUpperLeftCorner.y + rect.height < g.getHeight()) {
				// centered in each square
				posRectUpperLeftCorner.x = (int)((dGridLengthH - rect.width) / 2.0);  // Text in Square centered
				
				// Bei Oben startend, zaehle von links nach rechts
				while (posRectUpperLeftCorner.x + rect.width < g.getWidth()) {
					// zeichne eine Zahl
					nGridInt++;
					g.drawTextWithBackground(posRectUpperLeftCorner.x, posRectUpperLeftCorner.y, ColorValue.PC35,
							ColorValue.BLACK, String.format("%02d", nGridInt), font);
					// Uses the vertical-line step, so each column gets one label. Numbering runs
					// row by row and continues across rows.
					posRectUpperLeftCorner.x += numPointsPerVerticalLine * dGridLengthH + 1; // next grid column
				}
				posRectUpperLeftCorner.y += numPointsPerHorizontalLine * dGridLengthV + 1;	// up by line spacing start
			}
		}
	}

	// //
	// // Private Methods
	// //

	/**
	 * Initialisiert Schrift, Hintergrund und Zeichenbereich.
	 * @param g
	 */
	private void initGraphics(ExtGraphics g) {
		// The font is derived again on every draw.
		myFont = g.deriveFont(Font.BOLD, 13.0f);

		// fill the background with black
		g.fillTestpatternArea(ColorValue.BLACK);

		// initialize the rectangle for drawing
		rect = g.getTestPatternAreaRectangle();
	}

}
