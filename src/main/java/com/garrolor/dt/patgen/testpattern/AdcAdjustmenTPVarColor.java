/*
 * An ADC adjustment pattern whose left and right halves take caller-given colours, with nothing
 * drawn on top. The no-argument constructor uses 8-bit grey levels 5 (left) and 250 (right).
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public class AdcAdjustmenTPVarColor extends AbstractAdcAdjustmentTP {

    private final ColorValue leftColor;
    private final ColorValue rightColor;

    public AdcAdjustmenTPVarColor() {
        this(ColorValueMonochrome.createFrom8Bit(5),
                ColorValueMonochrome.createFrom8Bit(250));
    }

    public AdcAdjustmenTPVarColor(final ColorValue leftColor,
            final ColorValue rightColor) {
        super(TestpatternIdent.ADCADJUSTMENTVARCOLOR);
        this.rightColor = rightColor;
        this.leftColor = leftColor;
    }

    /**
     * Intentionally empty, so the pattern consists only of the two coloured halves.
     */
    @Override
    protected final void drawAdditionalElements(final ExtGraphics graphics) {
    }

    @Override
    protected final ColorValue getLeftColor() {
        return leftColor;
    }

    @Override
    protected final ColorValue getRightColor() {
        return rightColor;
    }

}
