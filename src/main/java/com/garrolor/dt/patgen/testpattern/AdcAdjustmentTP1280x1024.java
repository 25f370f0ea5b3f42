/*
 * An ADC adjustment pattern with a black left half and a white right half. A block of grey, bold,
 * centred text sits near the bottom of the area. The wording depends on whether the area is
 * exactly 1280x1024: it either points to the calibration function or asks the user to change the
 * resolution.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Rectangle;

public class AdcAdjustmentTP1280x1024 extends AbstractAdcAdjustmentTP {

    public AdcAdjustmentTP1280x1024() {
        super(TestpatternIdent.ADCADJUSTLCD);
    }

    /**
     * Centres each line in the test pattern area: x = area.x + (area width - text width) / 2. For
     * example, an area 1280 wide and text 400 wide gives x = area.x + 440. Text wider than the
     * area gives negative free space, so the line starts left of the area.
     */
    private void drawHorizontalCenteredText(final ExtGraphics graphics,
            final int drawY, final ColorValue textColor, final String str,
            final Font font) {
        Rectangle destination;
        Rectangle textBounds;
        destination = graphics.getTestPatternAreaRectangle();
        textBounds = graphics.getTextRectangle(font, str);
        double max = textBounds.getWidth();
        double freeSpace = (destination.getWidth() - max) / 2.0;
        graphics.drawText((int) (destination.getX() + freeSpace), drawY,
                textColor, str, font);
    }

    @Override
    protected final void drawAdditionalElements(final ExtGraphics graphics) {
        final Rectangle rectClient = graphics.getTestPatternAreaRectangle();
        // text block starts at the last eighth of the test pattern area
        final int drawY = rectClient.y + rectClient.height
                - rectClient.height / 8;
        final Font baseFont = graphics.deriveFont(Font.BOLD, 13.0F);
        final ColorValueMonochrome textColorDisabledPC60 =
                ColorValueMonochrome.createFrom8Bit(153);
        drawHorizontalCenteredText(graphics, drawY, textColorDisabledPC60,
                "AbstractTestpattern for A/D-Converter Adjustment to RGB-Sources",
                baseFont);
        // Both dimensions must match exactly; 1024x1280 or any other size takes the else branch.
        if (rectClient.height == 1024 && rectClient.width == 1280) {
            drawHorizontalCenteredText(graphics, 14 * 2 + drawY,
                    textColorDisabledPC60,
                    "The adjustment functionality is only available in the Advanced Access Level",
                    baseFont);
            drawHorizontalCenteredText(graphics, 14 * 3 + drawY,
                    textColorDisabledPC60,
                    "You will find the A/D-C Calibration function under Calibration",
                    baseFont);
        } else {
            drawHorizontalCenteredText(graphics, 14 * 2 + drawY,
                    textColorDisabledPC60,
                    "The function will work fine only with the resolution 1280x1024",
                    baseFont);
            drawHorizontalCenteredText(graphics, 14 * 3 + drawY,
                    textColorDisabledPC60, "Please change the resolution and try again",
                    baseFont);
        }
    }

    @Override
    protected final ColorValue getLeftColor() {
        return ColorValue.BLACK;
    }

    @Override
    protected final ColorValue getRightColor() {
        return ColorValue.WHITE;
    }

}
