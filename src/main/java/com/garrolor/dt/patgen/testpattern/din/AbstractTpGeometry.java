/*
 * Draws a line-grid geometry pattern scaled to the test-pattern area and registers flashable
 * regions on it. doDraw loads the tile image, fills the area and computes a grid with 12 cells
 * along the smaller side. It then paints the background, the border tiles, the grid lines and a
 * centre circle, and registers border, corner, tile-band and cell-block areas through
 * addFlashRect. Last, it stores the layout in a TpGeometryParameters and only then calls
 * drawAdditionalFeatures, so subclasses read this draw's layout through getTpGeometryParameters
 * inside that hook.
 */
package com.garrolor.dt.patgen.testpattern.din;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * german: Linien-Muster
 */
public abstract class AbstractTpGeometry extends AbstractFlashableTestpattern {

    /**
     * Layout of one doDraw call kept in final fields: cell lengths, grid line width, the
     * nLeft/nTop margins, section counts and the graphics that was drawn on.
     */
    protected static class TpGeometryParameters {
        private final ExtGraphics graphics;
        private final double      gridLengthH;
        private final double      gridLengthV;
        private final int         left;
        private final int         lineWidth;
        private final int         sectionsH;
        private final int         sectionsV;
        private final int         top;

        public TpGeometryParameters(ExtGraphics graphics,
                                    double gridLengthH,
                                    double gridLengthV,
                                    int lineWidth,
                                    int left,
                                    int top,
                                    int sectionsH,
                                    int sectionsV) {
            this.graphics = graphics;
            this.gridLengthH = gridLengthH;
            this.gridLengthV = gridLengthV;
            this.lineWidth = lineWidth;
            this.left = left;
            this.top = top;
            this.sectionsH = sectionsH;
            this.sectionsV = sectionsV;
        }

        protected final ExtGraphics getGraphics() {
            return graphics;
        }

        protected final double getGridLengthH() {
            return gridLengthH;
        }

        protected final double getGridLengthV() {
            return gridLengthV;
        }

        protected final int getLeft() {
            return left;
        }

        protected final int getLineWidth() {
            return lineWidth;
        }

        protected final int getSectionsH() {
            return sectionsH;
        }

        protected final int getSectionsV() {
            return sectionsV;
        }

        protected final int getTop() {
            return top;
        }
    }

    /**
     * Read once per doDraw when the background rectangle is painted, so a new colour must be set
     * before doDraw to show in that draw.
     */
    private ColorValue           backgroundColorValue = ColorValue.PC50;
    /**
     * Tile image for the border bands, reloaded by init at the start of every doDraw; if loading
     * throws, it is not reassigned and keeps any earlier value.
     */
    private Image                pic;
    /**
     * Null until the first doDraw has finished the grid, then replaced by each later draw.
     */
    private TpGeometryParameters tpGeometryParameters;

    public AbstractTpGeometry(TestpatternIdent ident) {
        super(ident);
    }

    @Override
    final public void doDraw(ExtGraphics graphics) {
        // getClass() passes the runtime subclass to loadImage, not AbstractTpGeometry itself.
        init();
        Rectangle rect = new Rectangle();
        Rectangle rectClient = graphics.getTestPatternAreaRectangle();
        Rectangle rectCircle = new Rectangle();
        // 13 lines bound 12 cells along the smaller side of the area.
        int nNumLines = 13;
        Point ptStart = new Point();
        Point ptStop = new Point();
        // Largest allowed relative difference between the square cell length and the cell length
        // that would fill the longer side exactly.
        double dMaxTolerance = 0.05;
        // Step in pixels between border tiles, used for both placing and centring them.
        int nBmLength = 16;
        int nBmHeight = 16;

        // PC30 stays visible only where the background rectangle below does not reach, left of
        // nLeft and above nTop.
        graphics.fillTestpatternArea(ColorValue.PC30);

        // full picture
        int nLeft = 0;
        int nTop = 0;
        double dGridLengthH;
        double dGridLengthV;
        int nSectionsV;
        int nSectionsH;
        // A square area takes the first branch, so its row count is fixed at 12.
        int nSmallerSide = Math.min(rectClient.height, rectClient.width);
        // Example for 1280x1024: dGridLengthV = 1022 / 12 = 85.17, nSectionsH = (int)(0.5 + 15.03)
        // = 15, deviation |85.17 - 85.33| = 0.17, ratio 0.002, so the cells are stretched to 1278
        // / 15 = 85.2 wide and nLeft stays 0.
        if (nSmallerSide == rectClient.height) {
            nSectionsV = nNumLines - 1;
            // Two pixels are held back so that the last line, at round(12 * length) + 1, lands on
            // side - 1.
            dGridLengthV = (double)(nSmallerSide - 2) / nSectionsV;

            // Rounds the longer side to the nearest whole number of cells of the same length.
            nSectionsH = (int)(0.5 + rectClient.width / dGridLengthV); // Number
                                                                       // of
                                                                       // squares
            double dDeviation = dGridLengthV
                                - (double)rectClient.width / nSectionsH;
            if (dDeviation < 0)
                dDeviation = -1.0 * dDeviation;

            // not within max. tolerance, keep square grid and center it
            // horizontally
            if (dDeviation / dGridLengthV > dMaxTolerance) {
                dGridLengthH = dGridLengthV;
                if (nSectionsH * dGridLengthH > rectClient.width) {
                    nSectionsH -= 2;
                }
                nLeft = (rectClient.width - (int)(nSectionsH * dGridLengthH + 0.5))
                        / 2 - 1;
            } else {
                // within max. tolerance, calculate variable grid length
                // horizontal
                dGridLengthH = (double)(rectClient.width - 2) / nSectionsH;
            }
        }

        // width is the smaller side
        else {
            // Same rule with the axes swapped: 12 columns across the width and a rounded row count
            // for the height.
            nSectionsH = nNumLines - 1;
            dGridLengthH = (double)(nSmallerSide - 2) / nSectionsH;

            nSectionsV = (int)(0.5 + rectClient.height / dGridLengthH); // Number
            // of
            // squares
            double dDeviation = dGridLengthH
                                - (double)rectClient.height / nSectionsV;
            if (dDeviation < 0) dDeviation = -1.0 * dDeviation;

            // not within max. tolerance, keep square grid and center it
            // vertically
            if (dDeviation / dGridLengthH > dMaxTolerance) {
                dGridLengthV = dGridLengthH;
                if (nSectionsV * dGridLengthV > rectClient.height) {
                    nSectionsV -= 2;
                }
                nTop = (rectClient.height - (int)(nSectionsV * dGridLengthV + 0.5)) / 2 - 1;
            } else {
                // within max. tolerance, calculate variable grid length
                // vertical
                dGridLengthV = (double)(rectClient.height - 2) / nSectionsV;
            }
        }

        // Background runs from the nLeft/nTop margins to the right and bottom edges of the area.
        rect.x = nLeft;
        rect.width = rectClient.width - nLeft;
        rect.y = nTop;
        rect.height = rectClient.height - nTop;
        graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                                getPatternBackgroundColor());

        // Calculate nOffsetHV, so that the bitmaps are centered
        int nScrWidth = rectClient.width - rectClient.x - 2 * nLeft;
        int nScrHeight = rectClient.height - rectClient.y - 2 * nTop;
        double dTmp = nScrWidth / (double)nBmLength;
        // The offset is half a tile plus half of what is left after rounding to whole tiles: width
        // 1270 is 79.375 tiles, rounded to 79 with 6 px left, so the offset is (0.375 + 1) * 8 =
        // 11; width 1276 rounds up to 80, leaving -4, and the offset is 6.
        int nOffsetH = (int)((dTmp - (int)(dTmp + 0.5) + 1) * nBmLength / 2.0);
        dTmp = nScrHeight / (double)nBmHeight;
        // Same rule vertically; 1024 is exactly 64 tiles, which gives the plain half-tile offset
        // of 8.
        int nOffsetV = (int)((dTmp - (int)(dTmp + 0.5) + 1) * nBmHeight / 2.0);

        Point offset = new Point(nOffsetH, nOffsetV);
        // Tiles are drawn before the grid lines and the circle, so those paint over them.
        showBorderPattern(graphics, rectClient, offset, nLeft, nTop, nBmLength,
                          nBmHeight);
        // Width 2 is used for every grid line and is passed on to subclasses in
        // TpGeometryParameters.
        int nNr, lineWidth = 2;

        // draw grid
        for (nNr = 0; nNr <= nSectionsV; nNr++) {
            ptStart.x = nLeft;
            // Row n lies at round(n * length) + 1; with 12 rows of 85.17 on 1024 pixels the 13
            // lines run from y = 1 to y = 1023.
            ptStart.y = (int)(nNr * dGridLengthV + 0.5) + 1 + nTop;
            ptStop.x = rectClient.width - nLeft - 1;
            ptStop.y = ptStart.y;
            graphics.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y,
                              ColorValue.WHITE, lineWidth);
        }
        // Columns follow the same rule; with 15 columns of 85.2 on 1280 pixels the 16 lines run
        // from x = 1 to x = 1279. They stop at height - nTop - 2, while rows reach width - nLeft -
        // 1.
        for (nNr = 0; nNr <= nSectionsH; nNr++) {
            ptStart.x = (int)(nNr * dGridLengthH + 0.5) + 1 + nLeft;
            ptStart.y = nTop;
            ptStop.x = ptStart.x;
            ptStop.y = rectClient.height - nTop - 2;
            graphics.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y,
                              ColorValue.WHITE, lineWidth);
        }

        // Drawn after the grid, so the circle lies on top of the lines.
        drawCenterCircle(graphics, rectClient, rectCircle, nSmallerSide);

        // Only flashable regions follow; the shared rect is overwritten from here on, which is
        // harmless because the background was already painted with it.
        showGeometryPattern(rect, rectClient, offset, nLeft, nTop, nBmLength,
                            nBmHeight);
        showGeometryCorners(rect, rectClient, nLeft, nTop, dGridLengthH,
                            dGridLengthV);
        showGeometryBorder(rect, rectClient, nLeft, nTop);
        showGeometryRectangles(rect, nSectionsV, nSectionsH, nLeft, nTop,
                               dGridLengthH, dGridLengthV);

        // Stored before drawAdditionalFeatures so that the hook sees the layout of this draw and
        // not the previous one.
        setTpGeometryParameters(new TpGeometryParameters(graphics,
                                                         dGridLengthH,
                                                         dGridLengthV,
                                                         lineWidth,
                                                         nLeft,
                                                         nTop,
                                                         nSectionsH,
                                                         nSectionsV));

        drawAdditionalFeatures();
    }

    protected final ColorValue getPatternBackgroundColor() {
        return backgroundColorValue;
    }

    /**
     * Takes effect on the next doDraw; if called inside drawAdditionalFeatures, it comes after
     * this draw's background is painted.
     */
    protected final void setPatternBackgroundColor(ColorValue colorValue) {
        this.backgroundColorValue = colorValue;
    }

    /**
     * Called last in doDraw, once the grid and flash areas exist and getTpGeometryParameters
     * returns this draw's layout.
     */
    protected abstract void drawAdditionalFeatures();

    /**
     * Returns null until a doDraw has reached drawAdditionalFeatures.
     */
    protected final TpGeometryParameters getTpGeometryParameters() {
        return tpGeometryParameters;
    }

    /**
     * The circle's diameter is the smaller side, centred on half the area's width and height
     * without adding rectClient.x or y; for 1280x1024 its bounding square starts at x = 128, y = 0
     * with side 1024.
     */
    private void drawCenterCircle(ExtGraphics g,
                                  Rectangle rectClient,
                                  Rectangle rectCircle,
                                  int nSmallerSide) {
        rectCircle.x = rectClient.width / 2 - nSmallerSide / 2;
        rectCircle.width = nSmallerSide;
        rectCircle.y = rectClient.height / 2 - nSmallerSide / 2;
        rectCircle.height = nSmallerSide;
        g.drawOval(rectCircle.x, rectCircle.y, rectCircle.width,
                   rectCircle.height, ColorValue.WHITE, 2);
    }

    /**
     * Runs at the start of every doDraw, so the tile is loaded again on each draw.
     */
    private void init() {
        // load bitmap
        try {
            pic = this.loadImage(getClass(), "at.png");
        } catch (IOException e) {
            LogHelper.assertFalse(this, e, "Could not load image.");
        } catch (InvalidDataFormatException e) {
            LogHelper.assertFalse(this, e, "Could not load image.");
        }
    }

    private final void setTpGeometryParameters(TpGeometryParameters tpGeometryParameters) {
        this.tpGeometryParameters = tpGeometryParameters;
    }

    /**
     * Places tiles along the four edges at a fixed step, starting one step plus the centring
     * offset in from the start and stopping more than two steps before the far end; for width
     * 1280, offset 8 and nLeft 0 the top row gets 77 tiles at x = 24, 40, ..., 1240.
     */
    private void showBorderPattern(ExtGraphics g,
                                   Rectangle rectClient,
                                   Point nOffsetHV,
                                   int nLeft,
                                   int nTop,
                                   int nBmLength,
                                   int nBmHeight) {
        Point nPosition = new Point();

        // upper line
        nPosition.y = nTop + 3; // less gaps
        nPosition.x = nBmLength + nOffsetHV.x + nLeft;
        while (nPosition.x < rectClient.width - (2 * nBmLength) - nLeft) {
            g.drawImage(pic, nPosition.x, nPosition.y);
            nPosition.x += nBmLength;
        }
        // lower line
        nPosition.y = rectClient.height - nBmHeight - nTop - 2;
        nPosition.x = nBmLength + nOffsetHV.x + nLeft;
        while (nPosition.x < rectClient.width - (2 * nBmLength) - nLeft) {
            g.drawImage(pic, nPosition.x, nPosition.y);
            nPosition.x += nBmLength;
        }
        // left line
        nPosition.x = 2 + nLeft;
        nPosition.y = nBmHeight + nOffsetHV.y + nTop;
        while (nPosition.y < rectClient.height - (2 * nBmHeight) - nTop) {
            g.drawImage(pic, nPosition.x, nPosition.y);
            nPosition.y += nBmHeight;
        }
        // right line
        nPosition.x = rectClient.width - nBmLength - nLeft - 2;
        nPosition.y = nBmHeight + nOffsetHV.y + nTop;
        while (nPosition.y < rectClient.height - (2 * nBmHeight) - nTop) {
            g.drawImage(pic, nPosition.x, nPosition.y);
            nPosition.y += nBmHeight;
        }
    }

    /**
     * Registers narrow strips along the top, bottom, left and right edges of the grid under
     * SHOW_GEOMETRY_BORDER. Each step reassigns only some fields of rect and the rest carry over
     * from the previous call, for example x and width into the bottom strip, so the four steps
     * must keep this order.
     */
    private void showGeometryBorder(Rectangle rect,
                                    Rectangle rectClient,
                                    int nLeft,
                                    int nTop) { // top, bottom, left, right
        rect.x = nLeft;
        rect.y = nTop;
        rect.width = rectClient.width - nLeft;
        rect.height = rect.y + 2;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_BORDER);

        rect.y = rectClient.height - nTop - 2;
        rect.height = rect.y + 2;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_BORDER);

        rect.y = nTop;
        rect.width = nLeft + 2;
        rect.height = rectClient.height - nTop;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_BORDER);

        rect.x = rectClient.width - nLeft - 2;
        rect.width = rect.x + 2;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_BORDER);
    }

    /**
     * For each corner, registers two SHOW_GEOMETRY_CORNERS areas, one along the horizontal edge
     * reaching the truncated cell width and one along the vertical edge reaching the truncated
     * cell height plus one. Each second area keeps the fields of the first that it does not
     * reassign.
     */
    private void showGeometryCorners(Rectangle rect,
                                     Rectangle rectClient,
                                     int nLeft,
                                     int nTop,
                                     double dGridLengthH,
                                     double dGridLengthV) { // top left corner

        rect.x = nLeft;
        rect.y = nTop;
        rect.width = rect.x + (int)dGridLengthH;
        rect.height = rect.y + 2;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);
        rect.width = rect.x + 2;
        rect.height = rect.y + (int)dGridLengthV + 1;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);

        // top right corner
        rect.x = rectClient.width - (int)dGridLengthH - nLeft;
        rect.y = rectClient.y + nTop;
        rect.width = rectClient.width - nLeft;
        rect.height = rect.y + 2;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);
        rect.x = rectClient.width - nLeft - 2;
        rect.height = rect.y + (int)dGridLengthV + 1;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);

        // bottom left corner
        rect.x = rectClient.x + nLeft;
        rect.y = rectClient.height - 2 - nTop;
        rect.width = rect.x + (int)dGridLengthH;
        rect.height = rectClient.height - nTop;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);
        rect.width = rect.x + 2;
        rect.y = rectClient.height - (int)dGridLengthV - nTop - 1;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);

        // bottom right corner
        rect.x = rectClient.width - (int)dGridLengthH - nLeft;
        rect.y = rectClient.height - 2 - nTop;
        rect.width = rectClient.width + 2 - nLeft;
        rect.height = rectClient.height - nTop;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);
        rect.x = rectClient.width - nLeft - 2;
        rect.y = rectClient.height - (int)dGridLengthV - nTop - 1;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_CORNERS);
    }

    /**
     * Registers the four tile bands drawn by showBorderPattern under SHOW_GEOMETRY_PATTERN, using
     * the same start of one step plus the centring offset. The lower band keeps x and width from
     * the upper one, and the right band keeps y and height from the left one.
     */
    private void showGeometryPattern(Rectangle rect,
                                     Rectangle rectClient,
                                     Point nOffsetHV,
                                     int nLeft,
                                     int nTop,
                                     int nBmLength,
                                     int nBmHeight) { // upper line

        rect.x = nBmLength + nOffsetHV.x + nLeft;
        rect.y = 2 + nTop;
        rect.width = rectClient.width - 2
                     * (nBmLength + nOffsetHV.x + nLeft);
        rect.height = rect.y + nBmHeight + 1;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_PATTERN);
        // lower line
        rect.y = rectClient.height - nBmHeight - 2 - nTop;
        rect.height = nBmHeight;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_PATTERN);

        // left line
        rect.x = 2 + nLeft;
        rect.y = nBmHeight + nOffsetHV.y + nTop;
        rect.width = nBmLength;
        rect.height = rectClient.height - 2
                      * (nBmHeight + nOffsetHV.y + nTop);
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_PATTERN);

        // right line
        rect.x = rectClient.width - nBmLength - nLeft - 2;
        rect.width = nBmLength;
        addFlashRect(rect, TPAreas.SHOW_GEOMETRY_PATTERN);
    }

    /**
     * Registers two-by-two cell blocks. SHOW_M1 starts at column sectionsH / 2 - 1 and row
     * sectionsV / 2 - 1, so with 15 columns and 12 rows it covers columns 6 to 7 and rows 5 to 6.
     * SHOW_E1 to SHOW_E4 start at column 1 or sectionsH - 3 and at row 1 or sectionsV - 3, leaving
     * one cell to the nearer edges.
     */
    private void showGeometryRectangles(Rectangle rect,
                                        int nSectionsV,
                                        int nSectionsH,
                                        int nLeft,
                                        int nTop,
                                        double dGridLengthH,
                                        double dGridLengthV) { // middle
        rect.x = nLeft + (int)(((nSectionsH / 2) - 1) * dGridLengthH + 0.5)
                 + 2;
        rect.y = nTop + (int)(((nSectionsV / 2) - 1) * dGridLengthV + 0.5)
                 + 2;
        rect.width = nLeft + (int)(2 * dGridLengthH + 0.5) - 1;
        rect.height = nTop + (int)(2 * dGridLengthV + 0.5) - 2;
        addFlashRect(rect, TPAreas.SHOW_M1);

        // e1
        rect.x = nLeft + (int)(1 * dGridLengthH + 0.5) + 2;
        rect.y = nTop + (int)(1 * dGridLengthV + 0.5) + 2;
        rect.width = nLeft + (int)(2 * dGridLengthH + 0.5) - 1;
        rect.height = nTop + (int)(2 * dGridLengthV + 0.5) - 1;
        addFlashRect(rect, TPAreas.SHOW_E1);
        // e2
        rect.x = nLeft + (int)((nSectionsH - 3) * dGridLengthH + 0.5) + 2;
        rect.y = nTop + (int)(1 * dGridLengthV + 0.5) + 2;
        rect.width = nLeft + (int)(2 * dGridLengthH + 0.5) - 1;
        rect.height = nTop + (int)(2 * dGridLengthV + 0.5) - 1;
        addFlashRect(rect, TPAreas.SHOW_E2);
        // e3
        rect.x = nLeft + (int)(1 * dGridLengthH + 0.5) + 2;
        rect.y = nTop + (int)((nSectionsV - 3) * dGridLengthV + 0.5) + 2;
        rect.width = nLeft + (int)(2 * dGridLengthH + 0.5) - 1;
        rect.height = nTop + (int)(2 * dGridLengthV + 0.5) - 2;
        addFlashRect(rect, TPAreas.SHOW_E3);
        // e4
        rect.x = nLeft + (int)((nSectionsH - 3) * dGridLengthH + 0.5) + 2;
        rect.y = nTop + (int)((nSectionsV - 3) * dGridLengthV + 0.5) + 2;
        rect.width = nLeft + (int)(2 * dGridLengthH + 0.5) - 1;
        rect.height = nTop + (int)(2 * dGridLengthV + 0.5) - 2;
        addFlashRect(rect, TPAreas.SHOW_E4);
    }
}
