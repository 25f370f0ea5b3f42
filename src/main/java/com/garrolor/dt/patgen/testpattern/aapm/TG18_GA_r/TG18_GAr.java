package com.garrolor.dt.patgen.testpattern.aapm.TG18_GA_r;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.api.TestpatternException;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class describes the functionalities of the AAPM TG18-GAr pattern.
 *
 *
 */
public class TG18_GAr extends AbstractTestpattern {

    /** The radius of the inner circle. */
    private final int radius;

    /**
     * Constructor.
     *
     * @param radius The radius of the inner circle.
     * @param testpatternIdent The identifier of the test pattern.
     */
    protected TG18_GAr(final int radius, final TestpatternIdent testpatternIdent) {
        super(testpatternIdent);

        this.radius = radius;

        // Only these eight radii are accepted. Any other value is logged as an error but still
        // stored, and construction goes on.
        if (!(this.radius == 3 || this.radius == 5 || this.radius == 8
            || this.radius == 10 || this.radius == 15 || this.radius == 20
            || this.radius == 25 || this.radius == 30)) {

            // The exception is created only for the log entry and is never thrown.
            LogHelper.error(this.getClass(), new TestpatternException("wrongRadius"), "AbstractTestpattern exception.");
        }
    }

    @Override
    public final void draw(final ExtGraphics graphics) {
        graphics.fillTestpatternArea(ColorValue.BLACK);

        final int x = graphics.getX(50.0D);
        final int y = graphics.getY(50.0D);

        // Order matters: the black circle drawn next covers the centre of this 300 disk, leaving a
        // white ring from radius out to 300.
        drawFilledCircle(graphics, ColorValue.WHITE, x, y, 300);
        drawFilledCircle(graphics, ColorValue.BLACK, x, y, radius);
        drawWatermark(graphics, "GAr");
    }

    @Override
    public final boolean useColorCorrection() {
        return false;
    }

}
