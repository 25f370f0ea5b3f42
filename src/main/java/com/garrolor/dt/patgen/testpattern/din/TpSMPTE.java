/*
 * Draws a monochrome monitor test pattern: a square-cell grid sized from the shorter side of the
 * test pattern area and centred in it, a thick inner frame, an arch of labelled gray steps around
 * the centre, black/white and gray line-pair patches near each corner and at the centre, small
 * crosses, and black/white bars above and below the centre. doDraw works out cell size and margins
 * once and hands them to private helpers, passing shared Point and Rectangle objects that each
 * helper overwrites as scratch space. Alongside the painting, rectangles are registered through
 * the inherited addFlashRect under TPAreas keys; drawContrast and drawGraduation only register
 * such areas and paint nothing. All positions use integer pixel math.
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
 * Declares no instance fields, so every doDraw call recomputes each position from the current test
 * pattern area.
 */
public class TpSMPTE extends AbstractFlashableTestpattern {

    /**
     * Width of the grid lines and cross arms; doDraw also adds it as a one-pixel correction to the
     * start points of the lower and right patch areas.
     */
    private static final int LINE_WIDTH = 1;

    public TpSMPTE() {
        super(TestpatternIdent.SMPTE);
    }

    /**
     * Painting order matters: background and frame fill come first so the grid, frame lines, gray
     * steps, patches and bars drawn later stay on top of them.
     */
    @Override
    public final void doDraw(final ExtGraphics g) {

        // Use these objects directly to minimize memory allocation:
        final Rectangle rect = new Rectangle();
        final Point ptText = new Point();
        final Point ptStart = new Point();
        final Point ptStop = new Point();
        // One start point per patch area, indexed 0 to 4 as upper left, lower left, upper right,
        // lower right and centre.
        final Point[] ptGridPatternStart = new Point[5];

        // factor to calculate LGridPattern as function of nGridLength
        final double fLPatternGridLength = 0.65;
        final int nNumLines = 11; // Anzahl der Hilfslinien
        final int nFrameOffset = 6;   // Offset Großer Rahmen zu Tp.Area
        final int nGridOffset = 14; // Offset des patters zu den eckquadraten
        final int nCrossLength = 5; // Hälfte der Laenge vom Kreuzchen für die Quadranten

        // Client-rectangle of testpattern
        final Rectangle rectClient = g.getTestPatternAreaRectangle();

        // new Point[5] holds only nulls, so each slot needs its own Point before its coordinates
        // are written.
        for (int i = 0; i < ptGridPatternStart.length; i++) {
            ptGridPatternStart[i] = new Point();
        }

        // center grid lines in test pattern area
        final int nSmallerSide = Math.min(rectClient.height, rectClient.width);
        // Eleven lines bound ten cells across the shorter side; for a 1920 x 1080 area the cell is
        // 1080 / 10 = 108 px.
        final int nGridLength = nSmallerSide / (nNumLines - 1);
        // Below 10 px on the shorter side the cell size is zero and nothing at all is drawn, not
        // even the background.
        if (0 == nGridLength) {
            return;
        }
        // Patch cell size, truncated: 108 * 0.65 = 70.2 gives 70.
        final int nPatternGridLength = (int) (nGridLength * fLPatternGridLength);
        int nHLines;
        int nVLines;
        // A square area also takes this branch and gets 11 lines each way.
        if (nSmallerSide == rectClient.height) {
            // height of area smaller than width
            // so we have 1 full test pattern in any case
            nHLines = nNumLines;
            // As many cells as fit across the longer side plus one line: 1920 / 108 = 17.7, so 17
            // + 1 = 18 lines, cut to 17 below.
            nVLines = ((int) ((double) rectClient.width / nGridLength) + 1);
            // we need an odd number of v lines
            if (0 == (nVLines % 2)) {
                // An odd count puts the middle line at or next to width / 2 (or height / 2), where
                // the gray steps, crosses and bars are placed.
                nVLines--;
            }
        } else {
            nVLines = nNumLines;
            nHLines = ((int) ((double) rectClient.height / nGridLength) + 1);
            if (0 == (nHLines % 2)) {
                nHLines--;
            }
        }
        // Half the space the grid leaves over becomes the margin on each side: (1920 - 16 * 108) /
        // 2 = 96 and (1080 - 10 * 108) / 2 = 0.
        final int nLeft = (rectClient.width - (nVLines - 1) * nGridLength) / 2;
        final int nTop = (rectClient.height - (nHLines - 1) * nGridLength) / 2;

        // ** draw test pattern **

        g.fillTestpatternArea(ColorValue.PC30);

        // draw the frame
        rect.x = nLeft;
        // Spanning from nLeft to width - nLeft makes the frame equal to the grid span, or one
        // pixel wider when the leftover space is odd.
        rect.width = rectClient.width - 2 * nLeft;
        rect.y = nTop;
        rect.height = rectClient.height - 2 * nTop;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC50);

        // draw the horizontal grid lines
        for (int nNr = 0; nNr < nHLines; nNr++) {
            // Lines sit nGridLength apart starting at nTop; in the example at y = 0, 108, ...,
            // 1080.
            ptStart.x = nLeft;
            ptStart.y = nTop + nNr * nGridLength;
            ptStop.x = rectClient.width - nLeft;
            ptStop.y = ptStart.y;
            g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, LINE_WIDTH);
        }

        // draw the vertical grid lines
        for (int nNr = 0; nNr < nVLines; nNr++) {
            // In the example the middle of 17 columns is index 8: 96 + 8 * 108 = 960, the
            // horizontal centre.
            ptStart.x = nLeft + nNr * nGridLength;
            ptStart.y = nTop;
            ptStop.x = ptStart.x;
            ptStop.y = rectClient.height - nTop;
            g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, LINE_WIDTH);
        }

        // draw the broader frame lines just inside the grid border
        drawBroaderLines(g, nLeft, nTop, rectClient, ptStart, ptStop, nFrameOffset);

        // square at the quadrant e1-e4
        rect.y = nTop + 2 * nGridLength;
        // Each corner square is one cell wide and tall; these sizes carry over to the E2 to E4
        // calls, which only move x and y.
        rect.x = nLeft;
        rect.height = nGridLength;
        rect.width = nGridLength;
        addFlashRect(rect, TPAreas.SHOW_E1);

        rect.y = nTop + 2 * nGridLength;
        // Right-hand squares start one cell in from the right grid border.
        rect.x = rectClient.width - nLeft - nGridLength;
        addFlashRect(rect, TPAreas.SHOW_E2);

        // Lower squares start three cells above the bottom border, so they end two cells above it,
        // mirroring the upper ones; in the example at y = 216 and y = 756.
        rect.y = rectClient.height - nTop - 3 * nGridLength;
        rect.x = nLeft;
        addFlashRect(rect, TPAreas.SHOW_E3);

        rect.y = rectClient.height - nTop - 3 * nGridLength;
        rect.x = rectClient.width - nLeft - nGridLength;
        addFlashRect(rect, TPAreas.SHOW_E4);

        // rect and ptText come back altered; neither is read again in doDraw.
        drawGrayValues(g, nGridLength, rect, rectClient, ptText);

        // calculate start and stop grid point for the pattern areas
        // area1 upper left
        ptGridPatternStart[0].x = nLeft + nGridOffset;
        // Each patch area is 4 x 3 patch cells placed nGridOffset inside the grid border; upper
        // left starts at (110, 14) in the example.
        ptGridPatternStart[0].y = nTop + nGridOffset;

        // area2 lower left
        ptGridPatternStart[1].x = nLeft + nGridOffset;
        // Places the area's bottom edge nGridOffset above the lower border: 1080 - 0 - 3 * 70 - 14
        // + 1 = 857.
        ptGridPatternStart[1].y = rectClient.height - nTop - 3 * nPatternGridLength - nGridOffset + LINE_WIDTH;

        // area3 upper right
        ptGridPatternStart[2].x = rectClient.width - nLeft - 4 * nPatternGridLength - nGridOffset + LINE_WIDTH;
        ptGridPatternStart[2].y = nTop + nGridOffset;

        // area4 lower right
        ptGridPatternStart[3].x = ptGridPatternStart[2].x;
        ptGridPatternStart[3].y = ptGridPatternStart[1].y;

        // area 5 center
        ptGridPatternStart[4].x = Math.round((rectClient.width - 4 * nPatternGridLength) / 2.0f);
        // Centred with rounding: (1920 - 280) / 2 = 820 and (1080 - 210) / 2 = 435.
        ptGridPatternStart[4].y = Math.round((rectClient.height - 3 * nPatternGridLength) / 2.0f);

        // ptStart and ptStop serve again as scratch points for the crosses.
        Point[] ptValues = {ptStart, ptStop};
        // Packed by position: drawPattern and drawGridPoints read index 0 as nLeft, 1 nTop, 2
        // nGridLength, 3 nPatternGridLength and 4 nCrossLength, so the order must not change.
        int[] numbers = {nLeft, nTop, nGridLength, nPatternGridLength, nCrossLength};
        drawPattern(g, numbers, rectClient, ptValues, ptGridPatternStart);

        // @note: Gruppierung der Inner Pattern ist evtl. noch sinnvoll!

        // draw center crosses (rectangular) and white-black-white bar
        drawGridPoints(g, rectClient, ptStart, ptStop, numbers);

        // contrast
        drawContrast(nGridLength, rectClient);

        // linearity
        drawGraduation(nGridLength, rectClient);

    }

    /**
     * Draws a 3 px rectangle nFrameOffset inside the grid border as four lines: left, right, top,
     * bottom. The second line of each pair reuses the coordinates set for the first, so only x for
     * the right line and y for the bottom line are updated.
     */
    private void drawBroaderLines(ExtGraphics g, int nLeft, int nTop, Rectangle rectClient, Point ptStart, Point ptStop, int nFrameOffset) {
        ptStart.x = nLeft + nFrameOffset;
        ptStop.x = ptStart.x;
        ptStart.y = nTop + nFrameOffset;
        ptStop.y = rectClient.height - nTop - nFrameOffset;
        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, 3);

        ptStart.x = rectClient.width - nLeft - nFrameOffset;
        ptStop.x = ptStart.x;
        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, 3);

        ptStart.x = nLeft + nFrameOffset;
        ptStop.x = rectClient.width - nLeft - nFrameOffset;
        ptStart.y = nTop + nFrameOffset;
        ptStop.y = ptStart.y;
        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, 3);

        ptStart.y = rectClient.height - nTop - nFrameOffset;
        ptStop.y = ptStart.y;
        g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, 3);
    }

    /**
     * Registers two SHOW_CONTRAST areas and paints nothing: one cell plus a pixel each, one cell
     * below centre at centre - 2 cells and centre + 1 cell, the cells where drawGrayValues puts
     * the 5% and 95% insets.
     */
    private void drawContrast(final int nGridLength, final Rectangle rectClient) {
        Rectangle rect = new Rectangle();
        // draw contrast squares
        rect.x = rectClient.width / 2 - 2 * nGridLength;
        rect.y = rectClient.height / 2 + nGridLength;
        rect.width = nGridLength + 1;
        rect.height = nGridLength + 1;
        addFlashRect(rect, TPAreas.SHOW_CONTRAST);
        rect.x += 3 * nGridLength;
        addFlashRect(rect, TPAreas.SHOW_CONTRAST);
    }

    /**
     * Registers SHOW_GRADUATION areas over the gray-step arch and paints nothing: a bar six cells
     * wide over the top row (30% to 70%), then a three-cell column under each end, left (20% to
     * 0%) and right (80% to 100%).
     */
    private void drawGraduation(final int nGridLength, final Rectangle rectClient) {
        // linearity
        Rectangle rect = new Rectangle();
        rect.x = rectClient.width / 2 - 3 * nGridLength;
        rect.y = rectClient.height / 2 - 2 * nGridLength;
        rect.width = 6 * nGridLength + 1;
        rect.height = nGridLength + 1;
        addFlashRect(rect, TPAreas.SHOW_GRADUATION);

        // left edge vertical line
        rect.width = nGridLength + 1;
        // y must advance by the bar's height before height is reset, so each column starts where
        // the bar ends.
        rect.y = rect.y + rect.height;
        rect.height = 3 * nGridLength;
        addFlashRect(rect, TPAreas.SHOW_GRADUATION);

        // right edge vertical line
        rect.x += 5 * nGridLength;
        rect.width = nGridLength + 1;
        addFlashRect(rect, TPAreas.SHOW_GRADUATION);

    }

    /**
     * Paints one-cell gray squares as an arch around the centre: up the left side from 0% (one
     * cell below centre) to 30%, across the top from 40% to 70% with 50% twice, then down the
     * right side to 100%, and finally the 95% and 5% insets on the bottom row. rect and ptText
     * walk from square to square, so each step depends on the one before.
     */
    private void drawGrayValues(ExtGraphics g, int nGridLength, Rectangle rect, Rectangle rectClient, Point ptText) {
        // draw the (modifiable) gray values squares around the center of test pattern
        rect.width = nGridLength - 1 ;
        rect.height = nGridLength - 1 ;
        rect.x = rectClient.width / 2 - 3 * nGridLength + 1;
        rect.y = rectClient.height / 2 + nGridLength + 1;
        // ptText arrives from doDraw as (0, 0), so += puts the label 3 px inside the square's
        // corner; later steps assign it directly.
        ptText.x += rect.x + 3;
        ptText.y += rect.y + 3;
        // 0% black
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.BLACK);
        final int fontSize = 14;
        final Font font = g.deriveFont(Font.PLAIN, fontSize);
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC40, ColorValue.BLACK, "0%", font);
        addFlashRect(rect, TPAreas.SHOW_BLACK);

        // 10%
        rect.y -= nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC10);
        ptText.y = rect.y + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC50, ColorValue.PC10, "10%", font);

        // 20%
        rect.y -= nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC20);
        ptText.y = rect.y + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC50, ColorValue.PC20, "20%", font);

        // 30%
        rect.y -= nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC30);
        ptText.y = rect.y + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC60, ColorValue.PC30, "30%", font);

        // 40%
        rect.x += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC40);
        ptText.x = rect.x + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC70, ColorValue.PC40, "40%", font);

        // 50%
        rect.x += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC50);
        // Only the first of the two 50% squares is registered as SHOW_M1.
        addFlashRect(rect, TPAreas.SHOW_M1);
        ptText.x = rect.x + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC80, ColorValue.PC50, "50%", font);

        // Second 50% square, one cell right, labelled in PC20 instead of PC80.
        rect.x += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC50);
        ptText.x = rect.x + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC20, ColorValue.PC50, "50%", font);

        // 60%
        rect.x += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC60);
        ptText.x = rect.x + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC30, ColorValue.PC60, "60%", font);

        // 70%
        rect.x += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC70);
        ptText.x = rect.x + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC40, ColorValue.PC70, "70%", font);

        // 80%
        rect.y += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC80);
        ptText.y = rect.y + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC50, ColorValue.PC80, "80%", font);

        // 90%
        rect.y += nGridLength;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.PC90);
        ptText.y = rect.y + 3;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC60, ColorValue.PC90, "90%", font);

        // 100%
        rect.y += nGridLength;
        ptText.y = rect.y + 3;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC70, ColorValue.WHITE, "100%", font);
        // rect keeps the 100% position; the 95% and 5% squares step left from it along the same
        // row.
        addFlashRect(rect, TPAreas.SHOW_WHITE);

        // 95%
        rect.x -= nGridLength;
        // Inset square sits nGridLength / 5 in from each side and is 3/5 of a cell across: with
        // 108 that is 21 px in and 64 px wide.
        Rectangle rectSmall = new Rectangle();
        rectSmall.x = rect.x + nGridLength / 5;
        rectSmall.y = rect.y + nGridLength / 5;
        rectSmall.width = nGridLength * 3 / 5;
        rectSmall.height = nGridLength * 3 / 5;

        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);
        g.drawFilledRect(rectSmall.x, rectSmall.y, rectSmall.width, rectSmall.height, ColorValue.PC95);
        int textWidth = g.getTextRectangle(font, "95 /").width;
        // Right-aligns the label 5 px left of the square by subtracting its measured width; the
        // second line, 100%, goes 0.8 label heights lower.
        ptText.x = rect.x - 5 - textWidth;
        ptText.y = rect.y + nGridLength / 4;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC80, ColorValue.PC50, "95 /", font);
        ptText.x = rect.x - 5 - g.getTextRectangle(font, "100%").width;
        // The compound assignment narrows the double product back to int.
        ptText.y += g.getTextRectangle(font, "100%").height * 0.8;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC80, ColorValue.PC50, "100%", font);

        // 5%
        rect.x -= 3 * nGridLength;
        // Three cells left of the 95% square is centre - 2 cells; rectSmall keeps its size and
        // only moves.
        rectSmall.x = rect.x + nGridLength / 5;
        rectSmall.y = rect.y + nGridLength / 5;
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.BLACK);
        g.drawFilledRect(rectSmall.x, rectSmall.y, rectSmall.width, rectSmall.height, ColorValueMonochrome.createFrom8Bit(12));
        ptText.y = rect.y + nGridLength / 4;
        // These labels go 5 px right of the square instead of left.
        ptText.x = rect.x + nGridLength + 5;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC20, ColorValue.PC50, "0 /", font);
        ptText.y += g.getTextRectangle(font, "100%").height * 0.8;
        g.drawTextWithBackground(ptText.x, ptText.y, ColorValue.PC20, ColorValue.PC50, "5%", font);
    }

    /**
     * Draws three small crosses on the centre row at centre - 1, centre and centre + 1 cell, then
     * a white bar with a black core above centre and a black bar with a white core below. numbers
     * must follow doDraw's packing; ptStart and ptStop are overwritten.
     */
    private void drawGridPoints(ExtGraphics g, Rectangle rectClient, Point ptStart, Point ptStop, int[] numbers) {
        for (int i = 0; i <= 2; i++) {
            ptStart.x = rectClient.width / 2 + (i - 1) * numbers[2] - numbers[4];
            // Each arm reaches numbers[4] to one side and numbers[4] + 1 to the other: with 5,
            // from x - 5 to x + 6.
            ptStop.x = ptStart.x + 2 * numbers[4] + 1;
            ptStart.y = rectClient.height / 2;
            ptStop.y = ptStart.y;
            g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, LINE_WIDTH);
            ptStart.x = rectClient.width / 2 + (i - 1) * numbers[2];
            ptStop.x = ptStart.x;
            ptStart.y = rectClient.height / 2 - numbers[4];
            ptStop.y = ptStart.y + 2 * numbers[4] + 1;
            g.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y, ColorValue.PC75, LINE_WIDTH);
        }

        final Rectangle rect = new Rectangle();
        final Rectangle rectSmall = new Rectangle();
        // white bar with black center above, black bar with white center below
        rect.x = rectClient.width / 2 - 4 * numbers[2];
        rect.width = 8 * numbers[2] + 1;
        // The upper bar spans 2.85 to 2.15 cells above centre and the lower one 2.15 to 2.85 cells
        // below, mirror images; with 108 the upper starts at centre - 307 and is 75 px tall.
        rect.y = rectClient.height / 2 - (int) (2.85 * numbers[2]);
        rect.height = (int) (numbers[2] * 0.7);
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.WHITE);
        // The core starts two cells in and is four cells plus a pixel wide, half the bar.
        rectSmall.x = rect.x + 2 * numbers[2];
        rectSmall.width = 4 * numbers[2] + 1;
        rectSmall.y = rect.y + (int) (0.2 * numbers[2]);
        // Math.round returns a long, hence the cast; with 108 the top inset is (int) 21.6 = 21 and
        // the height 75 - 2 * 22 = 31.
        rectSmall.height = rect.height - (int) (Math.round(numbers[2] * 0.2) * 2);
        g.drawFilledRect(rectSmall.x, rectSmall.y, rectSmall.width, rectSmall.height, ColorValue.BLACK);
        rect.y = rectClient.height / 2 + (int) (2.15 * numbers[2]);
        rect.height = (int) (numbers[2] * 0.7);
        g.drawFilledRect(rect.x, rect.y, rect.width, rect.height, ColorValue.BLACK);
        rectSmall.y = rect.y + (int) (0.2 * numbers[2]);
        rectSmall.height = rect.height - (int) (Math.round(0.2 * numbers[2]) * 2);
        g.drawFilledRect(rectSmall.x, rectSmall.y, rectSmall.width, rectSmall.height, ColorValue.WHITE);
    }

    /**
     * For each of the five areas builds a 4 x 3 block of patch cells, each row holding a
     * black/white horizontal pair, a black/white vertical pair, a gray horizontal pair and a gray
     * vertical pair, then draws four small crosses at grid points near a corner. mirrorH and
     * mirrorV reverse column and row order so one layout is reflected per corner.
     */
    private void drawPattern(ExtGraphics g, int[] numbers, Rectangle rectClient, Point[] ptValues, Point[] ptGridPatternStart) {
        // draw inner patterns with modifyable gray values
        // nPatternNr identifies left, top etc
        for (int nPatternNr = 0; nPatternNr < 5; nPatternNr++) {
            int mirrorH, mirrorV; // mirror horizontal, vertical
            // Create conditional mirroring flags
            if (nPatternNr == 0) {
                mirrorH = 0;
                mirrorV = 0;
            } else if (nPatternNr == 1) {
                mirrorH = 0;
                mirrorV = 1;
            } else if (nPatternNr == 2) {
                mirrorH = 1;
                mirrorV = 0;
            } else if (nPatternNr == 3) {
                mirrorH = 1;
                mirrorV = 1;
            } else {
                // Index 4, the centre area, shares the flags of index 2, the upper-right area.
                mirrorH = 1;
                mirrorV = 0;
            }

            // B / W pattern in box
            for (int nRow = 0; nRow < 3; nRow++) {
                ColorValue color1, color2;
                // The gray level gap widens row by row: 3, then 8, then 13 on the 8-bit scale.
                if (nRow == 0) {
                    color1 = ColorValueMonochrome.createFrom8Bit(127);
                    color2 = ColorValueMonochrome.createFrom8Bit(130);
                } else if (nRow == 1) {
                    color1 = ColorValueMonochrome.createFrom8Bit(122);
                    color2 = ColorValueMonochrome.createFrom8Bit(130);
                } else {
                    color1 = ColorValueMonochrome.createFrom8Bit(122);
                    color2 = ColorValueMonochrome.createFrom8Bit(135);
                }
                // A fresh Rectangle per row; columns run B/W horizontal 0, B/W vertical 1, gray
                // horizontal 2, gray vertical 3, and mirrorH = 1 turns this into 3, 2, 1, 0.
                Rectangle rect = new Rectangle();
                // draw B/W pairs of lines
                // horizontal pair of lines
                rect.x = ptGridPatternStart[nPatternNr].x + 3 * mirrorH * numbers[3];
                // Unmirrored, row r lands r cells down; mirrored, rows 0, 1, 2 land at 2, 1, 0
                // cells, since 2 * (1 - r) + r = 2 - r.
                rect.y = ptGridPatternStart[nPatternNr].y + (2 * mirrorV * (1 - nRow) + nRow) * numbers[3];
                rect.width = numbers[3];
                rect.height = numbers[3];
                // The B/W pairs get nRow + 1 (1, 2, 3) as third argument, while the gray pairs
                // always get 3.
                drawHorizontalLineRectangle(g, rect, nRow + 1, ColorValue.BLACK, ColorValue.WHITE);
                if (nRow == 0) {
                    // Only the first row's B/W cells and the last row's gray cells are registered
                    // as flash areas.
                    addFlashRect(rect, TPAreas.SHOW_H100);
                }
                // vertical pair of lines
                rect.x = ptGridPatternStart[nPatternNr].x + (1 + mirrorH) * numbers[3];
                rect.width = numbers[3];
                drawVerticalLineRectangle(g, rect, nRow + 1, ColorValue.BLACK, ColorValue.WHITE);
                if (nRow == 0) {
                    addFlashRect(rect, TPAreas.SHOW_V100);
                }
                // horizontal pair of gray lines
                rect.x = ptGridPatternStart[nPatternNr].x + (2 - mirrorH) * numbers[3];
                rect.width = numbers[3];
                drawHorizontalLineRectangle(g, rect, 3, color1, color2);
                if (nRow == 2) {
                    addFlashRect(rect, TPAreas.SHOW_H25);
                }
                // vertical pair of gray lines
                rect.x = ptGridPatternStart[nPatternNr].x + 3 * (1 - mirrorH) * numbers[3];
                rect.width = numbers[3];
                drawVerticalLineRectangle(g, rect, 3, color1, color2);
                if (nRow == 2) {
                    addFlashRect(rect, TPAreas.SHOW_V25);
                }
            }
            // draw small crosses at the grid points next to the pattern's corner
            for (int i = 0; i <= 1; i++) {
                // i selects the grid column
                for (int j = 0; j <= 1; j++) {
                    // j selects the grid row
                    ptValues[0].x =
                        (1 - mirrorH) * (numbers[0] + (i + 1) * numbers[2]) + mirrorH * (rectClient.width - numbers[0] - (1 + i) * numbers[2]) -
                            numbers[4];
                    // The cross sits on the grid point i + 1 cells in from the left border, or
                    // from the right one when mirrorH is set, and j picks the row the same way
                    // from top or bottom; upper left, i = 0 gives x = 96 + 108 = 204.
                    ptValues[1].x = ptValues[0].x + 2 * numbers[4] + 1;
                    ptValues[0].y = (1 - mirrorV) * (numbers[1] + (j + 1) * numbers[2]) + mirrorV * (rectClient.height - numbers[1] - (1 + j) * numbers[2]);
                    ptValues[1].y = ptValues[0].y;
                    g.drawLine(ptValues[0].x, ptValues[0].y, ptValues[1].x, ptValues[1].y, ColorValue.PC75, LINE_WIDTH);
                    // vertical lines
                    ptValues[0].x = (1 - mirrorH) * (numbers[0] + (i + 1) * numbers[2]) + mirrorH * (rectClient.width - numbers[0] - (1 + i) * numbers[2]);
                    ptValues[1].x = ptValues[0].x;
                    ptValues[0].y =
                        (1 - mirrorV) * (numbers[1] + (j + 1) * numbers[2]) + mirrorV * (rectClient.height - numbers[1] - (1 + j) * numbers[2]) - numbers[4];
                    ptValues[1].y = ptValues[0].y + 2 * numbers[4] + 1;
                    g.drawLine(ptValues[0].x, ptValues[0].y, ptValues[1].x, ptValues[1].y, ColorValue.PC75, LINE_WIDTH);
                }
            }
        }
    }
}
