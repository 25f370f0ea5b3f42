package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.utils.TestpatternUtils;

import java.awt.Rectangle;

/**
 * Provides common methods for testpatterns from AAPM.
 */
public class AapmTpUtils
{
    /**
     * Utility class - only static methods.
     */
    protected AapmTpUtils()
    {
    }
    // rest only static methods

    /**
     * Fills the specified rectangle with the base color and draws a patch in
     * each corner. The top left and bottom right patches are lighter, the
     * bottom left and top right patches are darker than the base color.
     *
     * @param graphics The graphics object.
     * @param rect The position and size of the rectangle.
     * @param baseTenBitColor The base color of the rectangle.
     * @param rectClient The working area of the graphics.
     */
    static final void drawRectangleWithCornerPatches(ExtGraphics graphics,
            Rectangle rect, int baseTenBitColor, Rectangle rectClient)
    {
        /* Size of the corner patches in percent of the working area and the
           ten bit color difference of the patches to the base color. */
        int patchCol = 16;
        // The patch edge is 0.9765625 percent of the working area per axis, so the patches are
        // square only when the working area is square.
        double sizePatch = 0.9765625;
        // The difference to the position at 0 percent gives a length in pixels that does not
        // depend on the origin of the working area.
        int patchX = TestpatternUtils.getRectX(rectClient, sizePatch) - TestpatternUtils.getRectX(rectClient, 0.0);
        int patchY = TestpatternUtils.getRectY(rectClient, sizePatch) - TestpatternUtils.getRectY(rectClient, 0.0);

        // One rectangle is moved from corner to corner, and each step starts from the position the
        // step before left it in, so the drawing order matters.
        Rectangle patch = new Rectangle();

        // draw rectangle in base color
        graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                ColorValueMonochrome.createFrom10Bit(baseTenBitColor));
        // draw top left patch
        patch.x = rect.x;
        patch.y = rect.y;
        patch.width = patchX;
        patch.height = patchY;
        // The light patches are base + 16 and the dark ones base - 16; with base 32 they get 48
        // and 16.
        graphics.drawFilledRect(patch.x, patch.y, patch.width, patch.height,
                ColorValueMonochrome.createFrom10Bit(baseTenBitColor + patchCol));
        // draw bottom left patch
        patch.y += rect.height - patchY;
        // Moving down by rect.height - patchY puts the bottom edge of the patch on the bottom edge
        // of the rectangle.
        graphics.drawFilledRect(patch.x, patch.y, patch.width, patch.height,
                ColorValueMonochrome.createFrom10Bit(baseTenBitColor - patchCol));
        // draw bottom right patch
        patch.x += rect.width - patchX;
        graphics.drawFilledRect(patch.x, patch.y, patch.width, patch.height,
                ColorValueMonochrome.createFrom10Bit(baseTenBitColor + patchCol));
        // draw top right patch
        patch.y = rect.y;
        graphics.drawFilledRect(patch.x, patch.y, patch.width, patch.height,
                ColorValueMonochrome.createFrom10Bit(baseTenBitColor - patchCol));
    }
}
