/*
 * Paints a resolution test pattern on a mid-gray background: line-grating squares in each corner
 * and a three-row stack in the centre, each pair being one horizontal and one vertical grating.
 * Square size and label spacing scale with the smaller side of the pattern area, and most gratings
 * are also registered through addFlashRect under an area key matching their orientation and
 * contrast.
 */
package com.garrolor.dt.patgen.testpattern.din;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Testpattern for the resolution check.
 *
 */
public class TpResolution extends AbstractFlashableTestpattern {

    /**
     * Empty constructor.
     *
     */
    public TpResolution() {
        super(TestpatternIdent.RESOLUTION);
    }

    @Override
    public final void doDraw( final ExtGraphics g ) {

        // These are fractions of the smaller side of the pattern area; with a zero border the
        // corner squares touch the edges.
        final double fDBorder = 0.0; // kein Rand
        final double fLRect = 0.17; // 17 % von fmin(fWidth;fHeight)
        final double fDText = 0.03; // 3 % von fmin(fWidth;fHeight)

        final Rectangle rect = new Rectangle();
        final Rectangle rectClient = g.getTestPatternAreaRectangle();
        final Point pointText = new Point();

        g.fillTestpatternArea(ColorValue.PC50);

        // Example: a 1000x800 area gives nSmallerSide 800, nLength (int)(0.17*800) = 136 and
        // nDText 24.
        final int nSmallerSide = Math.min(rectClient.width, rectClient.height);
        final int nDBorder = (int )(fDBorder * nSmallerSide);
        final int nLength = (int )(fLRect * nSmallerSide);
        final int nDText = (int )(fDText * nSmallerSide);

        rect.x = nDBorder;
        rect.y = nDBorder;
        rect.width = nLength;
        rect.height = nLength;

        // Each corner holds a horizontal grating with a vertical one directly beneath it, each
        // nLength square.
        drawHorizontalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_H100);
        // Setting y to the square's height puts the vertical grating just below the first, because
        // the border is zero.
        rect.y = rect.height;
        drawVerticalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_V100);

        // Bottom pairs start 2*nLength above the bottom so the lower square ends flush with the
        // edge.
        rect.y = rectClient.height - nDBorder - (2 * nLength);
        drawHorizontalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_H100);
        rect.y += rect.height;
        drawVerticalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_V100);

        rect.x = rectClient.width - nDBorder - nLength;
        rect.y = nDBorder;

        drawHorizontalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_H100);
        rect.y += rect.height;
        drawVerticalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_V100);

        rect.y = rectClient.height - nDBorder - (2 * nLength);

        drawHorizontalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_H100);
        rect.y += rect.height;
        drawVerticalLineRectangle(g, rect, 1, ColorValue.BLACK, ColorValue.WHITE);
        this.addFlashRect(rect, TPAreas.SHOW_V100);

        // These levels differ by 64 of 255, about 25 %, which matches the label drawn beside them.
        final ColorValue gray25M = ColorValueMonochrome.createFrom8Bit(95);
        final ColorValue gray25P = ColorValueMonochrome.createFrom8Bit(159);

        // 135 minus 119 is 16 of 255, about 6.25 %.
        final ColorValue gray625M = ColorValueMonochrome.createFrom8Bit(119);
        final ColorValue gray625P = ColorValueMonochrome.createFrom8Bit(135);

        // The pair spans nLength on each side of the middle, and the three rows are centred
        // vertically; at height 800 they start at (800-408)/2 = 196.
        rect.x = (g.getWidth() / 2) - nLength;
        rect.y = (g.getHeight() - (3 * nLength)) / 2;

        drawHorizontalLineRectangle(g, rect, 1, gray25M, gray25P);
        this.addFlashRect(rect, TPAreas.SHOW_H25);
        rect.x += rect.width;
        drawVerticalLineRectangle(g, rect, 1, gray25M, gray25P);
        this.addFlashRect(rect, TPAreas.SHOW_V25);

        // The label sits nDText to the right of the second square, at the row's vertical middle.
        pointText.x = rect.x + nLength + nDText;
        pointText.y = rect.y + (nLength / 2);

        final Font font = g.deriveFont(Font.PLAIN, 14f);
        g.drawTextWithBackground(pointText.x, pointText.y, ColorValue.WHITE, ColorValue.PC50, "25 %", font);

        // The second row swaps the order, with the vertical grating on the left.
        rect.x = (rectClient.width / 2) - nLength;
        rect.y += rect.height;

        drawVerticalLineRectangle(g, rect, 1, ColorValue.WHITE, ColorValue.BLACK);
        this.addFlashRect(rect, TPAreas.SHOW_V100);
        rect.x += rect.width;

        drawHorizontalLineRectangle(g, rect, 1, ColorValue.WHITE, ColorValue.BLACK);
        this.addFlashRect(rect, TPAreas.SHOW_H100);

        // Each label moves down by one row height to stay beside its row.
        pointText.y += rect.height;

        g.drawTextWithBackground(pointText.x, pointText.y, ColorValue.WHITE, ColorValue.PC50, "100 %", font);

        rect.x = (rectClient.width / 2) - nLength;
        rect.y += rect.height;

        // The 6.25 % row is drawn without addFlashRect calls, so it registers no flash areas.
        drawHorizontalLineRectangle(g, rect, 1, gray625M, gray625P);
        rect.x += rect.width;
        drawVerticalLineRectangle(g, rect, 1, gray625M, gray625P);

        pointText.y += rect.height;

        g.drawTextWithBackground(pointText.x, pointText.y, ColorValue.WHITE, ColorValue.PC50, "6.25 %", font);
    }
}
