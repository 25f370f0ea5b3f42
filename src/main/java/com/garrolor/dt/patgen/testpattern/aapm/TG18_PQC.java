/*
 * Paints a monochrome quality-control pattern: a black background, vertical grey ramps at the left
 * and right edges, one-pixel black/white line gratings above and below, and a central grid of 18
 * rows by 17 columns of striped and solid grey patches, then a watermark. Positions are
 * percentages passed to getX or getY of the ExtGraphics, so the layout scales with the pattern
 * area. draw calls the section painters one after another, and they share only the size constants
 * and modRamp. Grey levels are either 10-bit codes clamped by cutOffGrayvalue or percentages
 * clamped by cutOffPercentValue.
 */
package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class TG18_PQC extends AbstractTestpattern {

    /* (!!!) Hint:
     *  Positionen und Größen in % (bezogen auf Bildschirmfläche) */
    private static final double SIZE_BOTTOM = 6.05469D;
    private static final double SIZE_RAMP = 8.49609D;
    private static final double SIZE_SQUARE = 4.88281D;
    private static final double SIZE_TOP = 6.05469D;
    /**
     * Clamps a 10-bit grey code to 0..1023; for example a row 0 darker stripe, 0 - 40, becomes 0,
     * and a row 17 brighter stripe, 1020 + 40 = 1060, becomes 1023.
     */
    private static int cutOffGrayvalue(final int greyValue) {
        if (greyValue < 0) {
            return 0;
        }
        if (greyValue > 1023) {
            return 1023;
        }
        return greyValue;
    }

    /**
     * Needed because a ramp percentage plus a modRamp offset can leave 0..100 at the ramp ends,
     * e.g. 100 + 1.173 becomes 100.
     */
    private static double cutOffPercentValue(final double percent) {
        return Math.max(0.0D, Math.min(percent, 100.0D));
    }
    /**
     * Percentage offsets for the middle third of each ramp line, indexed by line number modulo 8;
     * they sum to zero over one period.
     */
    private final double[] modRamp;

    public TG18_PQC() {
        super(TestpatternIdent.TG18_PQC);
        this.modRamp = new double[]{0.0D, 0.782D, 1.173D, 0.782D, 0.0D, -0.782D, -1.173D, -0.782D};
    }
    /**
     * Draws the full testpattern.
     * 
     * @param graphics  the graphics
     */
    @Override
    public final void draw(final ExtGraphics graphics) {
        /* clear the pattern area with black */
        graphics.fillTestpatternArea(ColorValue.BLACK);
        drawTop(graphics);
        drawBottom(graphics);
        drawLeft(graphics);
        drawRight(graphics);
        drawCenter(graphics);
        /* draw the pattern name as a watermark */
        drawWatermark(graphics, "PQC");
    }
    @Override
    public final boolean useColorCorrection() {
        return false;
    }
    /**
     * Draws the bottom part of the testpattern.
     *    
     * @param g the graphic-abstraction
     */
    private void drawBottom(final ExtGraphics g) {
        ColorValue colorValue;
        int x1;
        int x2;
        int y1;
        int y2;
        int lineOfs;
        int lineCount;
        x1 = g.getX(SIZE_RAMP);
        x2 = g.getX(100.0D - SIZE_RAMP);
        // Starts at the lower edge of the last centre row and runs to the bottom, between the two
        // side ramps.
        y1 = g.getY(93.94531D);
        y2 = g.getY(100.0D);
        lineOfs = 0;
        for (lineCount = y1; lineCount < y2; lineCount++) {
            if (lineOfs != 0) {
                colorValue = ColorValue.WHITE;
            } else {
                colorValue = ColorValue.BLACK;
            }
            /* draw dither pattern-stripes */
            g.drawLine(x1, lineCount, x2, lineCount, colorValue, 1);
            // lineOfs flips 0, 1, 0, ... per row, so the first row at y1 is black and the rows
            // alternate black and white.
            lineOfs = 1 - lineOfs;
        }

    }
    /**
     * Draws the center part of the testpattern.
     *  
     * @param g the graphic-abstraction
     */
    private void drawCenter(final ExtGraphics g) {
        int x1;
        int x2;
        int y1;
        int y2;
        int rectX;
        int rectWidth;
        int rectY;
        int rectHeight;
        int row;
        int col;
        boolean field1;
        ColorValue colorValue;
        int i;
        int j;
        int orgCol;
        // Stripe thickness in pixels, chosen by column modulo 4, so columns 0-3 and 4-7 both run
        // 8, 5, 3, 2.
        final int[] dsizes = {8, 5, 3, 2};
        // Modulation amplitude in 10-bit codes per row and column: rows 0 and 17 get 40 in columns
        // 0-3 and 8 in columns 4-7; rows 1-16 get half, 20 and 4.
        final int[][] dmod = new int[18][8];
        for (int idx = 0; idx < 4; idx++) {
            dmod[0][idx] = 40;
            dmod[0][idx + 4] = 8;
            dmod[17][idx] = 40;
            dmod[17][idx + 4] = 8;
        }
        for (i = 1; i < 17; i++) {
            for (j = 0; j < 8; j++) {
                // Integer halving of row 0, so it must run after the loop above has filled row 0.
                dmod[i][j] = dmod[0][j] / 2;
            }
        }
        // Base grey of the current row: 0 at row 0, rising by 60 per row to 17 * 60 = 1020 on the
        // last row.
        orgCol = 0;
        for (row = 0; row < 18; row++) {
            for (col = 0; col < 8; col++) {
                // Each edge comes from the same percentage expression as its neighbour's edge, so
                // the x2 of one column equals the x1 of the next.
                x1 = g.getX(SIZE_RAMP + col * SIZE_SQUARE);
                x2 = g.getX(SIZE_RAMP + (col + 1) * SIZE_SQUARE);
                y1 = g.getY(SIZE_TOP + row * SIZE_SQUARE);
                y2 = g.getY(SIZE_TOP + (row + 1) * SIZE_SQUARE);
                field1 = false;
                rectY = y1;
                // Horizontal stripes alternate darker (orgCol - amplitude) then brighter (orgCol +
                // amplitude) downward, and the last one is cut at y2; e.g. a 50-pixel cell in
                // column 1 gets ten 5-pixel stripes, starting dark.
                do {
                    rectHeight = rectY + dsizes[col % dsizes.length];
                    if (rectHeight > y2) {
                        rectHeight = y2;
                    }
                    if (field1) {
                        /* brighter stripe */
                        colorValue = ColorValueMonochrome.createFrom10Bit(cutOffGrayvalue(orgCol
                                + dmod[row][col]));
                    } else {
                        /* darker stripe */
                        colorValue = ColorValueMonochrome.createFrom10Bit(cutOffGrayvalue(orgCol
                                - dmod[row][col]));
                    }
                    g.drawFilledRect(x1, rectY, x2 - x1, rectHeight - rectY, colorValue);
                    rectY = rectHeight;
                    field1 = !field1;
                } while (rectY < y2);
            }
            // Column 8 holds a solid patch of the unmodulated row grey, inset from the cell;
            // 47.55857 is SIZE_RAMP + 8 * SIZE_SQUARE. Here rectWidth and rectHeight hold the
            // right and bottom coordinates, not sizes.
            rectX = g.getX(47.55857D) + 2;
            rectWidth = g.getX(52.44138D) - 2;
            rectY = g.getY(SIZE_TOP + row * SIZE_SQUARE) + 2;
            rectHeight = g.getY(SIZE_TOP + (row + 1) * SIZE_SQUARE) - 1;

            g.drawFilledRect(rectX, rectY, rectWidth - rectX, rectHeight - rectY,
                             ColorValueMonochrome.createFrom10Bit(orgCol));
            // One-pixel frame at code 1020, drawn at rectX - 1 and rectY - 1 on the left and top
            // and at the right and bottom coordinates themselves.
            colorValue = ColorValueMonochrome.createFrom10Bit(1020L);
            g.drawLine(rectWidth, rectHeight, rectWidth, rectY - 1, colorValue, 1);
            g.drawLine(rectWidth, rectY - 1, rectX - 1, rectY - 1, colorValue, 1);
            g.drawLine(rectX - 1, rectY - 1, rectX - 1, rectHeight, colorValue, 1);
            g.drawLine(rectX - 1, rectHeight, rectWidth, rectHeight, colorValue, 1);

            // Columns 9-16 mirror columns 7-0 with vertical stripes: index 16 - col and (20 - col)
            // % 4 give column 9 the 2-pixel stripes and amplitude of column 7, and column 16 the
            // 8-pixel stripes and amplitude of column 0.
            for (col = 9; col < 17; col++) {
                x1 = g.getX(SIZE_RAMP + col * SIZE_SQUARE);
                x2 = g.getX(SIZE_RAMP + (col + 1) * SIZE_SQUARE);
                y1 = g.getY(SIZE_TOP + row * SIZE_SQUARE);
                y2 = g.getY(SIZE_TOP + (row + 1) * SIZE_SQUARE);
                field1 = false;
                rectX = x1;
                do {
                    rectWidth = rectX + dsizes[(20 - col) % dsizes.length];
                    if (rectWidth > x2) {
                        rectWidth = x2;
                    }
                    if (field1) {
                        /* brighter stripe */
                        colorValue = ColorValueMonochrome.createFrom10Bit(cutOffGrayvalue(orgCol
                                + dmod[row][16 - col]));
                    } else {
                        /* darker stripe */
                        colorValue = ColorValueMonochrome.createFrom10Bit(cutOffGrayvalue(orgCol
                                - dmod[row][16 - col]));
                    }
                    g.drawFilledRect(rectX, y1, rectWidth - rectX, y2 - y1, colorValue);
                    rectX = rectWidth;
                    field1 = !field1;
                } while (rectX < x2);
            }

            // Advanced only after both halves, so all 17 cells of a row share one base grey.
            orgCol += 60;
        }

    }
    /**
     * Draws the left part of the testpattern.
     *    
     * @param g the graphic-abstraction
     */
    private void drawLeft(final ExtGraphics g) {
        double percentage;
        ColorValue colorValue;
        int x1;
        int x2;
        int x3;
        int x4;
        int y1;
        int y2;
        int subletY;
        int height;
        // One line per pixel row over the full height, from 0 percent at the top to 100 at the
        // bottom.
        x1 = g.getX(0.0D);
        x2 = g.getX(SIZE_RAMP);
        y1 = g.getY(0.0D);
        y2 = g.getY(100.0D);
        height = y2 - y1;
        /* calculate third-partial-segements */
        x3 = x1 + 1 * (x2 - x1) / 3;
        x4 = x1 + 2 * (x2 - x1) / 3;
        for (subletY = 0; subletY < height; subletY++) {
            /* LinePercentage */
            percentage = (100.0D * subletY) / (height - 1);

            /* whole rect */
            colorValue = ColorValueMonochrome.createFromPercental(cutOffPercentValue(percentage));

            g.drawLine(x1, y1 + subletY, x2, y1 + subletY, colorValue, 1);
            /* draw marker inside middle segment */
            colorValue = ColorValueMonochrome.createFromPercental(cutOffPercentValue(percentage
                                                                                     + modRamp[subletY % 8]));
            g.drawLine(x3, y1 + subletY, x4, y1 + subletY, colorValue, 1);
        }
    }
    /**
     * Draws the right part of the testpattern.
     * 
     * @param g the graphic-abstraction
     */
    private void drawRight(final ExtGraphics g) {
        double percentage;
        ColorValue colorValue;
        int x1;
        int x2;
        int x3;
        int x4;
        int y1;
        int y2;
        int subletY;
        int height;
        // Same layout as drawLeft at the right edge, but the percentage falls from 100 at the top
        // to 0 at the bottom.
        x1 = g.getX(100.0D - SIZE_RAMP);
        x2 = g.getX(100.0D);
        y1 = g.getY(0.0D);
        y2 = g.getY(100.0D);
        height = y2 - y1;

        /* calculate third-partial-segements */
        x3 = x1 + 1 * (x2 - x1) / 3;
        x4 = x1 + 2 * (x2 - x1) / 3;
        for (subletY = 0; subletY < height; subletY++) {
            /* LinePercentage */
            percentage = 100.0D - (100.0D * subletY) / (height - 1);

            /* draw whole rect */
            colorValue = ColorValueMonochrome.createFromPercental(cutOffPercentValue(percentage));
            g.drawLine(x1, y1 + subletY, x2, y1 + subletY, colorValue, 1);
            
            /* draw marker inside middle segment */
            colorValue = ColorValueMonochrome.createFromPercental(cutOffPercentValue(percentage + modRamp[subletY % 8]));
            g.drawLine(x3, y1 + subletY, x4, y1 + subletY, colorValue, 1);
            
        }

    }
    /**
     * Draws the top part of the testpattern.
     * 
     * @param g the graphic-abstraction
     */
    private void drawTop(final ExtGraphics g) {
        ColorValue colorValue;
        int x1;
        int x2;
        int y1;
        int y2;
        boolean field1;
        int colX;
        x1 = g.getX(SIZE_RAMP);
        x2 = g.getX(100.0D - SIZE_RAMP);
        y1 = g.getY(0.0D);
        y2 = g.getY(SIZE_TOP);
        // One-pixel vertical lines alternating code 0 and 1020, starting black at x1, between the
        // ramps from the top down to SIZE_TOP.
        field1 = false;
        for (colX = x1; colX < x2; colX++) {
            if (field1) {
                colorValue = ColorValueMonochrome.createFrom10Bit(1020L);
            } else {
                colorValue = ColorValueMonochrome.createFrom10Bit(0L);
            }
            g.drawLine(colX, y1, colX, y2, colorValue, 1);
            field1 = !field1;
        }
    }

}
