/*
 * Fills the pattern area black and sets single pixels on a grid: each pixel row of the grid holds
 * repeating groups of four dots in WHITE, PC75, PC50 and PC25, spaced dx apart, and then a
 * watermark is added. Each grid row starts its groups dx further left than the row above, so equal
 * colours line up along diagonals.
 */
package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

public class TG18_PX extends AbstractTestpattern {

    public TG18_PX() {
        super(TestpatternIdent.TG18_PX);
    }
    
    /**
     * Draws the full testpattern.
     * 
     * @param g01 the graphics
     */
    @Override
    public final void draw(final ExtGraphics g01) {
        ColorValue[] colors;
        double dh;
        double ro;
        Rectangle rect;
        int dx;
        int mtox;
        int mi;
        int x;
        int y;
        /* clear the pattern area with black */
        g01.fillTestpatternArea(ColorValue.BLACK);
        colors = new ColorValue[] { ColorValue.WHITE,
                                    ColorValue.PC75,
                                    ColorValue.PC50,
                                    ColorValue.PC25 };
        dh = 9.9609375D;
        ro = 0.1953125D;

        rect = new Rectangle();

        // dx is a quarter of the pixel width of 10.15625 percent; e.g. dx = 26 gives rows every 26
        // pixels and groups every mtox = 104.
        dx = g01.getX(10.15625D) / 4;
        mtox = 4 * dx;
        mi = mtox;
        for (y = 0; y < g01.getHeight(); y += dx) {
            rect.y = y;
            // Starting at -mtox puts the first group, at x + mi, at or left of 0, so the left edge
            // is covered.
            for (x = -mtox; x < g01.getWidth(); x += mtox) {
                rect.x = x + mi;
                for (ColorValue color : colors) {
                    g01.drawFilledRect(rect.x, rect.y, 1, 1, color);
                    rect.x += dx;
                }
            }
            // mi runs mtox, mtox - dx, ..., dx and then wraps back to mtox, e.g. 104, 78, 52, 26,
            // 104.
            mi -= dx;
            if (mi == 0) {
                mi = mtox;
            }
        }
        
        /* draw the pattern name as a watermark */
        drawWatermark(g01, "PX");
    }
    @Override
    public final boolean useColorCorrection() {
        return false;
    }

}
