/*
 * Fills the test pattern area with full-height vertical stripes two pixels wide, alternating white
 * and black, and draws without colour correction.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

/**
 * Zeichnet je zwei weisse Pixel und zwei schwarze Pixel direkt neben
 * einander.
 *
 */
public class Tp2PixelOnOff extends AbstractTestpattern {

    public Tp2PixelOnOff() {
        super(TestpatternIdent.PIXEL_2_ON_OFF_HORIZONTAL);
    }

    @Override
    public final void draw(ExtGraphics graphics) {
      Rectangle rectClient = graphics.getTestPatternAreaRectangle();
      int x = rectClient.x;
      int xEnd = rectClient.x + rectClient.width;
      int y = rectClient.y;
      int h = rectClient.height;

      while (x < xEnd) {
          // When only one column remains before the right edge, the last stripe is narrowed to 1
          // pixel so nothing is drawn past the area.
          int width = x + 2 <= xEnd ? 2 : 1;

          // Colour follows the absolute x: with the area starting at 0, columns 0–1 are white, 2–3
          // black, 4–5 white.
          graphics.drawFilledRect(x, y, width, h,
              x % 4 == 0 ? ColorValue.WHITE : ColorValue.BLACK);

          x += width;
      }
    }

    @Override
    public final boolean useColorCorrection() {
      return false;
    }
}
