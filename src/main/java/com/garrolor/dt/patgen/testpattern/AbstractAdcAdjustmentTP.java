/*
 * Fills the test pattern area in two halves and lets subclasses supply both colours and draw extra
 * elements on top. The right colour covers the whole area first, then the left colour covers the
 * left half, then the subclass hook runs. Because draw is final, subclasses can only change the
 * three hooks, and colour correction is always off.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Rectangle;

public abstract class AbstractAdcAdjustmentTP extends AbstractTestpattern {

    public AbstractAdcAdjustmentTP(final TestpatternIdent ident) {
        super(ident);
    }

    @Override
    public final void draw(final ExtGraphics graphics) {
        // Painting the right colour over the full area first lets the left half simply overwrite
        // it; for an odd width such as 1281, width / 2 = 640, so the right half gets the extra
        // column.
        final Rectangle rectClient = graphics.getTestPatternAreaRectangle();
        // Draw whole rect
        graphics.drawFilledRect(rectClient.x, rectClient.y, rectClient.width, rectClient.height,
                getRightColor());
        graphics.drawFilledRect(rectClient.x, rectClient.y, rectClient.width / 2, rectClient.height,
                getLeftColor());
        // Runs last, so anything a subclass draws lies on top of both halves.
        drawAdditionalElements(graphics);
    }

    protected abstract void drawAdditionalElements(final ExtGraphics graphics);

    protected abstract ColorValue getLeftColor();

    protected abstract ColorValue getRightColor();

    @Override
    public final boolean useColorCorrection() {
        return false;
    }
}
