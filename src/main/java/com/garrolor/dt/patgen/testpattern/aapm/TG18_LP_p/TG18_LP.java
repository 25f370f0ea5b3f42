/*
 * Draws a line-pair pattern: it fills the pattern area with a background level, then draws lines
 * of width 1 at every second coordinate across the whole area, either horizontally or vertically.
 * Subclasses fix the orientation (1 or 2) and the intensity index (0 to 2) through the
 * constructor. draw clamps both values and writes them back into the fields. It then picks the
 * background and line levels from two parallel tables and adds the "LP" watermark last.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LP_p;

import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;

public abstract class TG18_LP extends AbstractTestpattern {
  /**
   * orientation 1 means horizontal lines and 2 means vertical; intensity indexes CAREA and CLINE.
   */
  private int orientation, intensity;

  // -- construction --

  protected TG18_LP(final int orientation, final int intensity, final TestpatternIdent ident) {
    super(ident);
    this.intensity   = intensity;
    this.orientation = orientation;
  }

  // -- functionality --

  @Override
  public final boolean useColorCorrection() {
    return false;
  }
  
  @Override
  @SuppressWarnings("SuspiciousNameCombination")
  public final void draw(final ExtGraphics graphics) {
    // Both tables are read with the same index, so index 1 gives a 50.0 percent background with
    // 56.0 percent lines.
    final double CAREA[] = new double[] { 10.0, 50.0, 89.3 }; // area color intensity
    final double CLINE[] = new double[] { 11.2, 56.0, 100.0 }; // line color intensity
    Point        pt[]    = new Point[] { new Point(), new Point() };
    int          eo;

    // limit orientation to allowed range
    if (orientation < 1) {
      orientation = 1;
    } else if (orientation > 2) {
      orientation = 2;
    }

    // limit intensity to allowed range
    if (intensity < 0) {
      intensity = 0;
    } else if (intensity > 2) {
      intensity = 2;
    }

    // fill test pattern area with intensity
    graphics.fillTestpatternArea(ColorValueMonochrome.createFromPercental(CAREA[intensity]));

    // draw line pattern
    switch (orientation) {
    case 1: // horizontal
      pt[0].x = graphics.getX(0.0);
      pt[0].y = graphics.getY(0.0);
      pt[1].x = graphics.getX(100.0);
      pt[1].y = pt[0].y;
      eo      = graphics.getY(100.0);

      // The end coordinate is excluded: if getY gives 0 and 5, lines are drawn at 0, 2 and 4.
      while (pt[0].y < eo) {
        graphics.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, ColorValueMonochrome.createFromPercental(CLINE[intensity]), 1);
        pt[0].y += 2;
        pt[1].y = pt[0].y;
      }

      break;

    case 2: // vertical
      pt[0].x = graphics.getX(0.0);
      pt[0].y = graphics.getY(0.0);
      pt[1].x = pt[0].x;
      pt[1].y = graphics.getY(100.0);
      eo      = graphics.getX(100.0);

      while (pt[0].x < eo) {
        graphics.drawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, ColorValueMonochrome.createFromPercental(CLINE[intensity]), 1);
        pt[0].x += 2;
        pt[1].x = pt[0].x;
      }

      break;
    }
    
    // draw watermark
    drawWatermark(graphics, "LP");
  }
}
