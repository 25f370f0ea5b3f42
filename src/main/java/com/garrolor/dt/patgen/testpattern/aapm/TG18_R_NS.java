/*
 * Base class for line-grid patterns whose subclasses fix an orientation and an intensity, each
 * meant to be 0..2. draw first clamps both with paramCheck, fills the area with PC20 grey, then
 * paints five squares on a 3 by 3 grid. Each square has an intensity-dependent grey, an optional
 * one-pixel line across its middle and four one-pixel markers around its centre; the watermark
 * comes last. Intensity indexes three parallel colour tables, so the clamp must come before any
 * drawing.
 */
package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class TG18_R_NS extends AbstractTestpattern {
    /*
     * (!!!) Hint: Positionen und Größen in % (bezogen auf Bildschirmfläche)
     */
    private int intensity;
    private int orientation;
    protected TG18_R_NS(final int orientation, final int intensity, final TestpatternIdent ident) {
        super(ident);
        this.orientation = orientation;
        this.intensity = intensity;
    }
    /**
     * Draws the full testpattern.
     * 
     * @param g01 the graphics
     */
    @Override
    public final void draw(final ExtGraphics g01) {
        final double[] colArea = { 10.0d, 50.0d, 89.3d };
        final double[] colLine = { 11.2d, 56.0d, 100.0d };
        final double[] colMarker = { 50.0d, 10.0d, 50.0d };
        final double sizeSquare = 31.640630d;
        final double spacing = 1.6927033333333317d;
        // Cell centres lie at patternOfs + k * 100/3, about 16.67, 50 and 83.33 percent on each
        // axis.
        final double patternOfs = 100.0d / 6.0d;
        final double sizeMarker = 5.859375d;

        int x;
        int y;
        double cx;
        double cy;
        Point pt1;
        Point pt2;
        Rectangle rect;

        pt1 = new Point();
        pt2 = new Point();
        rect = new Rectangle();
        paramCheck();

        /* fill the pattern area with the background grey */
        g01.fillTestpatternArea(ColorValue.PC20);

        /* Liniengitterbild */
        for (y = 0; y < 3; y++) {
            for (x = 0; x < 3; x++) {
                // Only cells with even x + y are drawn: the four corners and the centre.
                if (((x + y) & 1) == 0) {
                    cx = patternOfs + x * (100.0d / 3.0d);
                    cy = patternOfs + y * (100.0d / 3.0d);

                    /* calculate active area rect */
                    rect.x = g01.getX(cx - sizeSquare / 2.0d);
                    // The size is the pixel extent of sizeSquare percent, with the origin half a
                    // square before the centre.
                    rect.width = g01.getX(sizeSquare);
                    rect.y = g01.getY(cy - sizeSquare / 2.0d);
                    rect.height = g01.getY(sizeSquare);

                    /* draw active area */
                    g01.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                                       ColorValueMonochrome.createFromPercental(colArea[intensity]));

                    if (orientation == 1) {
                        pt1.x = rect.x;
                        pt1.y = rect.y + rect.height / 2;
                        // The - 1 keeps the inclusive line end inside the square, so the line
                        // covers exactly rect.width pixels.
                        pt2.x = pt1.x + rect.width - 1;
                        pt2.y = pt1.y;
                        /* draw horizontal line */
                        g01.drawLine(pt1.x, pt1.y, pt2.x, pt2.y,
                                        ColorValueMonochrome.createFromPercental(colLine[intensity]), 1);
                    } else if (orientation == 2) {
                        pt1.x = rect.x + rect.width / 2;
                        pt1.y = rect.y;
                        pt2.x = pt1.x;
                        pt2.y = pt1.y + rect.height - 1;
                        g01.drawLine(pt1.x, pt1.y, pt2.x, pt2.y,
                                        ColorValueMonochrome.createFromPercental(colLine[intensity]), 1);
                    }
                    /* draw the four visual markers */
                    drawMarkers(g01, colMarker, sizeMarker, cx, cy);
                }
            }
        }
        /* draw the pattern name as a watermark */
        drawWatermark(g01, "R_NS");
    }
    @Override
    public final boolean useColorCorrection() {
        return false;
    }
    /**
     * Sets four single pixels at the corners of a box reaching sizeMarker percent from the centre
     * on each axis, all in colMarker[intensity]; relies on draw having clamped intensity first.
     */
    private void drawMarkers(final ExtGraphics g01, final double[] colMarker,
            final double sizeMarker, final double cx, final double cy) {
        Rectangle rect;
        ColorValue colorValue;

        rect = new Rectangle();
        /* marker1 top-left */
        rect.x = g01.getX(cx - sizeMarker);
        rect.width = 1;
        rect.y    = g01.getY(cy - sizeMarker);
        rect.height = 1;
        colorValue = ColorValueMonochrome.createFromPercental(colMarker[intensity]);

        g01.drawFilledRect(rect.x, rect.y, rect.width, rect.height, colorValue);

        /* marker2 bottom-left */
        rect.x = g01.getX(cx - sizeMarker);
        rect.width = 1;
        rect.y = g01.getY(cy + sizeMarker);
        rect.height = 1;

        g01.drawFilledRect(rect.x, rect.y, rect.width, rect.height, colorValue);

        /* marker3 top-right */
        rect.x = g01.getX(cx + sizeMarker);
        rect.width = 1;
        rect.y    = g01.getY(cy - sizeMarker);
        rect.height = 1;

        g01.drawFilledRect(rect.x, rect.y, rect.width, rect.height, colorValue);

        /* marker4 bottom-right */
        rect.x = g01.getX(cx + sizeMarker);
        rect.width = 1;
        rect.y    = g01.getY(cy + sizeMarker);
        rect.height = 1;

        g01.drawFilledRect(rect.x, rect.y, rect.width, rect.height, colorValue);

    }
    /**
     * Clamps orientation and intensity into 0..2, e.g. intensity 5 becomes 2 and -1 becomes 0, so
     * the table lookups in draw and drawMarkers stay in bounds.
     */
    private void paramCheck() {
        if (orientation < 0) {
            orientation = 0;
        } else if (orientation > 2) {
            orientation = 2;
        }
        if (intensity < 0) {
            intensity = 0;
        } else if (intensity > 2) {
            intensity = 2;
        }
    }
}
