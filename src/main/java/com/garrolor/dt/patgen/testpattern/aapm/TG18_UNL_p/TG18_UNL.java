/*
 * Fills the pattern area with 10 or 80 percent gray, chosen by a clamped intensity index. It then
 * outlines five squares in 50 percent gray on a three-by-three grid: the four corners and the
 * center, which are the cells where x+y is even. It adds the "UNL" watermark last. Subclasses only
 * choose index 0 or 1, and color correction is turned off.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_UNL_p;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;

public abstract class TG18_UNL extends AbstractTestpattern {
  private static final long serialVersionUID = 7332021074361861062L;
  /**
   * Index into CAREA; draw clamps it to 0..1 and writes the clamped value back.
   */
  private int               intensity;

  // -- construction --

  protected TG18_UNL(final int nIntensity, final TestpatternIdent ident) {
    super(ident);
    this.intensity = nIntensity;
  }

  // -- functionality --

  @Override
  public final boolean useColorCorrection() {
    return false;
  }

  @Override
  public final void draw(final ExtGraphics graphics) {
    final int[]  CAREA  = new int[] { 10, 80 }; // area color intensity
    // LEN plus SPACE is 33.333..., one third of the area, so each square plus its spacing fills
    // exactly one grid cell; 33.333333333333336 is the double closest to 100/3.
    final double LEN    = 31.64063; // length of each side of the square in percent
    final double SPACE  = 1.6927033333333317; // spacing between adjacent squares in percent
    Point        pt[]   = new Point[] { new Point(), new Point(), new Point(), new Point() };
    ColorValue   color;
    int          x, y, width;

    // limit intensity to allowed range
    if (intensity < 0) {
      intensity = 0;
    } else if (intensity > 1) {
      intensity = 1;
    }

    // fill test pattern area with intensity
    graphics.fillTestpatternArea(ColorValueMonochrome.createFromPercental(CAREA[intensity]));

    // draw square outlines in a checkerboard arrangement, each inset by half the spacing
    for (y = 0; y < 3; y++) {
      for (x = 0; x < 3; x++) {
        // For x=2 and y=0, the square spans 67.513 to 99.154 percent horizontally and 0.846 to
        // 32.487 percent vertically.
        if (((x + y) & 1) == 0) {
          pt[0].x = graphics.getX(SPACE / 2 + x * 33.333333333333336);
          pt[0].y = graphics.getY(SPACE / 2 + y * 33.333333333333336);
          pt[1].x = graphics.getX(SPACE / 2 + x * 33.333333333333336);
          pt[1].y = graphics.getY(SPACE / 2 + LEN + y * 33.333333333333336);
          pt[2].x = graphics.getX(SPACE / 2 + LEN + x * 33.333333333333336);
          pt[2].y = graphics.getY(SPACE / 2 + LEN + y * 33.333333333333336);
          pt[3].x = graphics.getX(SPACE / 2 + LEN + x * 33.333333333333336);
          pt[3].y = graphics.getY(SPACE / 2 + y * 33.333333333333336);
          color   = ColorValue.PC50;
          width   = 1;

          // The four lines run from pt[0] to pt[1], pt[2], pt[3] and back to pt[0], which closes
          // the outline.
          graphics.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, color, width);
          graphics.drawLine(pt[1].x, pt[1].y, pt[2].x, pt[2].y, color, width);
          graphics.drawLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, color, width);
          graphics.drawLine(pt[3].x, pt[3].y, pt[0].x, pt[0].y, color, width);
        }
      }
    }

    // draw watermark
    drawWatermark(graphics, "UNL");
  }
}
