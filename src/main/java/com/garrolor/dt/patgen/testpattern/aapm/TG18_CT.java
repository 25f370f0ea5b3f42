package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * AAPM testpattern "TG18-CT".
 */
public class TG18_CT extends AbstractTestpattern
{
    /**
     * Creates an instance.
     */
    public TG18_CT()
    {
        super(TestpatternIdent.TG18_CT);
    }

    /**
     * Fills the rectangle center with half moon.
     *
     * @param graphics The graphics object.
     * @param ptCenter The coordinates of the rectangle center.
     * @param radius The maximum radius of an inner circle.
     * @param col The ten bit base color of the half moon.
     */
    public final void fillHalfMoon(ExtGraphics graphics, Point ptCenter,
            int radius, int col)
    {
        // The two halves differ from col by ± 8, half the step of the corner patches. Base 32
        // gives 24 and 40.
        int patchCol = 8;
        Rectangle rectCircle = new Rectangle();

        rectCircle.x = ptCenter.x - radius;
        rectCircle.y = ptCenter.y - radius;
        rectCircle.width = 2 * radius;
        rectCircle.height = 2 * radius;

        // fill left half
        ColorValue color = ColorValueMonochrome.createFrom10Bit(col - patchCol);
        // The arcs start at 90 and 270 degrees and each spans 180 degrees, so the two halves
        // together fill the circle.
        graphics.drawFilledArc(rectCircle.x, rectCircle.y,
                rectCircle.width, rectCircle.height, 90, 180, color);
        // fill right half
        ColorValue color2 = ColorValueMonochrome.createFrom10Bit(col + patchCol);
        graphics.drawFilledArc(rectCircle.x, rectCircle.y,
                rectCircle.width, rectCircle.height, 270, 180, color2);
    }

    /** {@inheritDoc} */
    @Override
    public final void draw(final ExtGraphics graphics)
    {
        double sizeSquare = 9.96094;
        double sizeSpacing = 2.53906;
        double patternOfs = 26.2695;

        Rectangle rect = new Rectangle();
        // create base color array for patches
        int[] baseCol = new int[16];
        // Sixteen base colors, from 32 to 992, are used in row-major order over the 4 x 4 grid.
        baseCol[0] = 32;
        baseCol[1] = 96;
        baseCol[2] = 224;
        baseCol[3] = 416;
        baseCol[4] = 160;
        baseCol[5] = 288;
        baseCol[6] = 480;
        baseCol[7] = 672;
        baseCol[8] = 352;
        baseCol[9] = 544;
        baseCol[10] = 736;
        baseCol[11] = 864;
        baseCol[12] = 608;
        baseCol[13] = 800;
        baseCol[14] = 928;
        baseCol[15] = 992;
        Point center = new Point();

        Rectangle rectClient = graphics.getTestPatternAreaRectangle();
        // clear the screen to gray
        graphics.fillTestpatternArea(ColorValue.PC50);

        // calculate the size of one patch
        rect.height = getRectY(rectClient, sizeSquare);
        // The patch size is computed once; the loop changes only the position.
        rect.width = getRectX(rectClient, sizeSquare);

        // calculate the radius of one testcircle
        int radius = Math.min(rect.width, rect.height) / 6;

        // The radius is a sixth of the shorter patch side, so the circle spans a third of that
        // side.
        int i = 0;
        for (int y = 0; y < 4; y++)
        {
            // Patches repeat every 12.5 percent. The last one ends at 26.2695 + 3 * 12.5 + 9.96094
            // = 73.73 percent, which leaves matching margins on both sides.
            double startY = patternOfs + y * (sizeSquare + sizeSpacing);
            rect.y = graphics.getY(startY);
            for (int x = 0; x < 4; x++)
            {
                double startX = patternOfs + x * (sizeSquare + sizeSpacing);

                rect.x = graphics.getX(startX);
                drawRectangleWithCornerPatches(graphics, rect,
                        baseCol[i], rectClient);

                // The half moon is drawn after the rectangle, so it lies on top, centred in the
                // patch.
                center.x = rect.x + rect.width / 2;
                center.y = rect.y + rect.height / 2;
                fillHalfMoon(graphics, center, radius, baseCol[i]);

                i++;
            }
        }

        this.drawWatermark(graphics, "CT");
    }

    @Override
    public final boolean useColorCorrection()
    {
        return false;
    }
}
