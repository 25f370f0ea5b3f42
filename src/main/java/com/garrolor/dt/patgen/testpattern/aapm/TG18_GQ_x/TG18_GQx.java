package com.garrolor.dt.patgen.testpattern.aapm.TG18_GQ_x;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * This class describes the functionality of the AAPM pattern TG18-GQx.
 *
 */
public class TG18_GQx extends AbstractTestpattern {

    /** The number of the pattern (0 = GQ, 1 = GQN, 2 = GQB). */
    private final int numPattern;

    /**
     * Constructor.
     *
     * @param numPattern The number of the pattern.
     * @param testpatternIdent The testpattern identifier.
     */
    public TG18_GQx(final int numPattern, final TestpatternIdent testpatternIdent) {
        super(testpatternIdent);
        this.numPattern = numPattern;
    }

    @Override
    public final void draw(final ExtGraphics graphics) {
        graphics.fillTestpatternArea(ColorValue.BLACK);

        final int x = graphics.getX(50.0D);
        final int y = graphics.getY(50.0D);

        // 0 draws the white disk with a black 15 centre, 2 draws the disk alone, and 1 leaves the
        // area black. Any other value behaves like 2.
        if (numPattern != 1) {
            drawFilledCircle(graphics, ColorValue.WHITE, x, y, 300);
            if (numPattern == 0) {
                drawFilledCircle(graphics, ColorValue.BLACK, x, y, 15);
            }
        }
        // All three variants carry the same "GQ" watermark.
        drawWatermark(graphics, "GQ");
    }


    @Override
    public final boolean useColorCorrection() {
        return false;
    }
}
